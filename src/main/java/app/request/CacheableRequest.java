package app.request;

import android.net.Uri;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.google.gson.JsonSyntaxException;

import app.request.util.CharsetUtils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * An abstract implementation that parses a JSON response and optionally sets caching parameters.
 */
public abstract class CacheableRequest extends Request {

    /**
     * Log tag comes from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String tag = this.getClass().getSimpleName();

    protected final RequestParams requestParams;
    protected final Response.Listener listener;

    private long ttlSeconds = 0;
    private long softTtlSeconds = 0;
    private CachePolicy cachePolicy = CachePolicy.SERVER;
    private Request.Priority priority = Request.Priority.NORMAL;
    private NetworkResponse lastResponse = null;

    /**
     * Creates a new Cacheable request.
     *
     * @param requestParams The method, url, headers and parameters of the request
     * @param listener      Receives the parsed response
     * @param errorListener Receives request errors
     */
    protected CacheableRequest(RequestParams requestParams, Response.Listener listener,
                               Response.ErrorListener errorListener) {
        super(requestParams.getMethod(), requestParams.getUrl(), errorListener);
        this.requestParams = requestParams;
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        if (requestParams != null) {
            // Query params are added on top of whatever URL super.getUrl() returns. A key that is
            // already in the URL gets appended a second time rather than replaced.
            Uri baseUri = Uri.parse(super.getUrl());
            Uri.Builder builder = baseUri.buildUpon();
            // The keys come from a HashMap, so the order of the appended params is not fixed.
            for (String key : (Set<String>) requestParams.getQueryParams().keySet()) {
                builder.appendQueryParameter(key, (String) requestParams.getQueryParams()
                        .get(key));
            }
            return builder.build().toString();
        } else {
            return super.getUrl();
        }
    }

    @Override
    public Map getHeaders() throws AuthFailureError {
        return requestParams != null ? requestParams.getHeaders() : super.getHeaders();
    }

    @Override
    protected Map getParams() throws AuthFailureError {
        // An empty body map falls back to super.getParams() instead of being returned as an empty map.
        if (requestParams == null || requestParams.getBodyParams().isEmpty()) {
            return super.getParams();
        } else {
            return requestParams.getBodyParams();
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }

    @Override
    protected final Response parseNetworkResponse(NetworkResponse response) {
        Response networkResponse;
        // Order matters here. lastResponse and prepare() run before decoding. If prepare throws
        // VolleyError, the body is never parsed and that error becomes the error result.
        try {
            // Keep track of last response as a convenience.
            this.lastResponse = response;
            // Pre-process or cache here
            prepare(response);
            networkResponse = Response.success(parse(decodeBody(response)),
                    buildCacheEntry(response));
        } catch (JsonSyntaxException e) {
            Log.e(tag, "Json Syntax Exception", e);
            networkResponse = Response.error(new ParseError(e));
        } catch (JSONException e) {
            Log.e(tag, "Json Exception", e);
            networkResponse = Response.error(new ParseError(e));
        } catch (VolleyError e) {
            Log.e(tag, e.toString());
            networkResponse = Response.error(e);
        }
        return networkResponse;
    }

    /**
     * Override this to manipulate the String body from the response before it gets parsed.
     */
    protected String decodeBody(NetworkResponse response) {
        // The raw bytes in response.data are decoded with the charset read from the response.headers
        // headers.
        return new String(response.data, parseCharset(response.headers));
    }

    /**
     * Override this to do stuff before the {@link #parse(String)} method runs. This is a good place to process
     * or modify the response before it gets parsed.
     */
    protected void prepare(NetworkResponse response) throws VolleyError {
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
    protected Cache.Entry buildCacheEntry(NetworkResponse response) {
        // SERVER cache policy should only store cache if it's cacheable by Volley.
        if (cachePolicy == CachePolicy.SERVER && (response.headers.get("Expires") != null
                || response.headers.get("Cache-Control") != null)) {
            return HttpHeaderParser.parseCacheHeaders(response);
        } else if (cachePolicy != CachePolicy.NEVER && (ttlSeconds != 0
                || softTtlSeconds != 0)) {
            long now = System.currentTimeMillis();
            Cache.Entry entry = new Cache.Entry();
            entry.data = response.data;
            entry.etag = null;
            // Times are in milliseconds. For example, a one-week TTL of 604800 s gives now +
            // 604,800,000. A zero soft TTL makes softTtl equal now, so the entry counts as soft-expired
            // at once.
            entry.softTtl = now + (softTtlSeconds * 1000);
            entry.ttl = now + (ttlSeconds * 1000);
            entry.serverDate = 0;
            entry.responseHeaders = response.headers;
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
    public Request setCachePolicy(CachePolicy cachePolicy) {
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
    public Request setTtl(long ttlSeconds) {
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
    public Request setTtl(long ttlSeconds, long softTtlSeconds) {
        this.ttlSeconds = ttlSeconds;
        this.softTtlSeconds = softTtlSeconds;
        return this;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

}
