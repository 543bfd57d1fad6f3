package app.request;

import android.net.Uri;
import android.util.Log;

import com.a.a.a.j;
import com.a.a.aa;
import com.a.a.m;
import com.a.a.o;
import com.a.a.p;
import com.a.a.r;
import com.a.a.t;
import com.a.a.u;
import com.a.a.v;
import com.google.gson.JsonSyntaxException;

import app.request.util.CharsetUtils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * An abstract implementation that parses a JSON response and optionally sets caching parameters.
 */
public abstract class CacheableRequest extends p {

    /**
     * Log tag comes from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String tag = this.getClass().getSimpleName();

    protected final RequestParams requestParams;
    protected final v listener;

    private long ttlSeconds = 0;
    private long softTtlSeconds = 0;
    private CachePolicy cachePolicy = CachePolicy.SERVER;
    private r priority = r.NORMAL;
    private m lastResponse = null;

    /**
     * Creates a new Cacheable request.
     *
     * @param requestParams The method, url, headers and parameters of the request
     * @param listener      Receives the parsed response
     * @param errorListener Receives request errors
     */
    protected CacheableRequest(RequestParams requestParams, v listener,
                               u errorListener) {
        super(requestParams.getMethod(), requestParams.getUrl(), errorListener);
        this.requestParams = requestParams;
        this.listener = listener;
    }

    @Override
    public String c() {
        if (requestParams != null) {
            // Query params are added on top of whatever URL super.c() returns. A key that is
            // already in the URL gets appended a second time rather than replaced.
            Uri baseUri = Uri.parse(super.c());
            Uri.Builder builder = baseUri.buildUpon();
            // The keys come from a HashMap, so the order of the appended params is not fixed.
            for (String key : (Set<String>) requestParams.getQueryParams().keySet()) {
                builder.appendQueryParameter(key, (String) requestParams.getQueryParams()
                        .get(key));
            }
            return builder.build().toString();
        } else {
            return super.c();
        }
    }

    @Override
    public Map h() {
        return requestParams != null ? requestParams.getHeaders() : super.h();
    }

    @Override
    protected Map m() {
        // An empty body map falls back to super.m() instead of being returned as an empty map.
        if (requestParams == null || requestParams.getBodyParams().isEmpty()) {
            return super.m();
        } else {
            return requestParams.getBodyParams();
        }
    }

    @Override
    protected void a(Object response) {
        listener.a(response);
    }

    @Override
    protected final t a(m response) {
        t networkResponse;
        // Order matters here. lastResponse and prepare() run before decoding. If prepare throws
        // aa, the body is never parsed and that aa becomes the error result.
        try {
            // Keep track of last response as a convenience.
            this.lastResponse = response;
            // Pre-process or cache here
            prepare(response);
            networkResponse = t.a(parse(decodeBody(response)),
                    buildCacheEntry(response));
        } catch (JsonSyntaxException e) {
            Log.e(tag, "Json Syntax Exception", e);
            networkResponse = t.a(new o(e));
        } catch (JSONException e) {
            Log.e(tag, "Json Exception", e);
            networkResponse = t.a(new o(e));
        } catch (aa e) {
            Log.e(tag, e.toString());
            networkResponse = t.a(e);
        }
        return networkResponse;
    }

    /**
     * Override this to manipulate the String body from the response before it gets parsed.
     */
    protected String decodeBody(m response) {
        // The raw bytes in response.b are decoded with the charset read from the response.c
        // headers.
        return new String(response.b, parseCharset(response.c));
    }

    /**
     * Override this to do stuff before the {@link #parse(String)} method runs. This is a good place to process
     * or modify the response before it gets parsed.
     */
    protected void prepare(m response) throws aa {
    }

    /**
     * Parse the charset from the response headers. Override this to modify the charset behavior.
     *
     * @param headers The response headers
     * @return The charset to decode in
     */
    protected Charset parseCharset(Map headers) {
        return CharsetUtils.parseCharset(headers);
    }

    /**
     * Build a cache entry for the response based on the cache policy.
     *
     * @param response The last response object
     * @return A cache entry
     */
    protected com.a.a.c buildCacheEntry(m response) {
        // SERVER cache policy should only store cache if it's cacheable by Volley.
        if (cachePolicy == CachePolicy.SERVER && (response.c.get("Expires") != null
                || response.c.get("Cache-Control") != null)) {
            return j.a(response);
        } else if (cachePolicy != CachePolicy.NEVER && (ttlSeconds != 0
                || softTtlSeconds != 0)) {
            long now = System.currentTimeMillis();
            com.a.a.c entry = new com.a.a.c();
            entry.a = response.b;
            entry.b = null;
            // Times are in milliseconds. For example, a one-week TTL of 604800 s gives now +
            // 604,800,000. A zero soft TTL makes e equal now, so the entry counts as soft-expired
            // at once.
            entry.e = now + (softTtlSeconds * 1000);
            entry.d = now + (ttlSeconds * 1000);
            entry.c = 0;
            entry.f = response.c;
            return entry;
        } else {
            return null;
        }
    }

    /**
     * Converts the body String to the result object.
     *
     * @param body The String representation of the body.
     * @return The parsed result
     * @throws org.json.JSONException If something goes south with the json
     */
    protected abstract Object parse(String body) throws JSONException;

    /**
     * Sets the cache policy for the request.
     *
     * @param cachePolicy The data caching policy
     * @return itself
     */
    public p setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
        return this;
    }

    /**
     * Sets the time-to-live for the request in seconds. Not used if the cache policy is
     * SERVER and the server response sets the cache headers.
     *
     * @param ttlSeconds The TTL in seconds
     * @return itself
     */
    public p setTtl(long ttlSeconds) {
        // With a single value, the soft TTL equals the hard TTL.
        setTtl(ttlSeconds, ttlSeconds);
        return this;
    }

    /**
     * Sets the time-to-live and soft time-to-live for the request in seconds. Not used if the
     * cache policy is SERVER and the server response sets the cache headers.
     *
     * @param ttlSeconds     The TTL in seconds
     * @param softTtlSeconds The soft TTL in seconds
     * @return itself
     */
    public p setTtl(long ttlSeconds, long softTtlSeconds) {
        this.ttlSeconds = ttlSeconds;
        this.softTtlSeconds = softTtlSeconds;
        return this;
    }

    @Override
    public r r() {
        return priority;
    }

}
