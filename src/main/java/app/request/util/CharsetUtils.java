/*
 * Picks the charset used to decode a response body from its Content-Type header, and falls back to
 * UTF-8 when the header has no usable charset parameter.
 */
package app.request.util;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

/**
 * Utility functions for charsets
 */
public final class CharsetUtils {

    public static final String TAG = CharsetUtils.class.getSimpleName();

    private CharsetUtils() {
    }

    /**
     * Parse the charset from response headers.
     *
     * @param headers The response headers
     * @return The parsed charset, or the UTF-8 charset if not provided.
     */
    public static Charset parseCharset(Map headers) {
        String contentType = (String) headers.get("Content-Type");
        if (contentType != null) {
            String[] pieces = contentType.split(";");
            // Piece 0 is the media type, so only later pieces are checked; for example
            // "application/json; charset=ISO-8859-1" yields ISO-8859-1.
            for (int i = 1; i < pieces.length; i++) {
                // A piece must split into exactly two parts, and the key match is case-sensitive,
                // so "Charset=x" or a bare "charset" is skipped.
                String[] kvPair = pieces[i].trim().split("=");
                if (kvPair.length == 2 && kvPair[0].equals("charset")) {
                    try {
                        return Charset.forName(kvPair[1]);
                    } catch (IllegalCharsetNameException e) {
                        Log.e(TAG, "Provided charset " + kvPair[1] + " is invalid.");
                    } catch (UnsupportedCharsetException e) {
                        Log.e(TAG, "Provided charset " + kvPair[1] + " is not supported.");
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

}
