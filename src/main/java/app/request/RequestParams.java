package app.request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Poor man's request builder
 */
public class RequestParams {

    /**
     * Only the query map has mutators. Headers and body stay empty unless a subclass writes these
     * protected fields, and the getters hand out read-only views.
     */
    protected Map headers = new HashMap();
    protected Map queryParams = new HashMap();
    protected Map bodyParams = new HashMap();
    protected String url;
    protected int method;

    public RequestParams(int method, String url) {
        setUrl(url);
        setMethod(method);
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Add a query param to the request. Setting the value to null will unset that parameter.
     */
    public void addQueryParam(String key, String value) {
        // A null value removes the key. This keeps null values out of the map, which
        // CacheableRequest.getUrl() casts to String and appends.
        if (value == null) {
            removeQueryParam(key);
        } else {
            queryParams.put(key, value);
        }
    }

    /**
     * Removes a query param from the request.
     */
    public void removeQueryParam(String key) {
        queryParams.remove(key);
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public Map getQueryParams() {
        return Collections.unmodifiableMap(queryParams);
    }

    /**
     * Returns the request body parameters.
     */
    public Map getBodyParams() {
        return Collections.unmodifiableMap(bodyParams);
    }
}
