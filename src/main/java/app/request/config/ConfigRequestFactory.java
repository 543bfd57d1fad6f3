package app.request.config;

import com.android.volley.Response;

import app.request.CachePolicy;
import app.request.RequestParams;

/**
 * Factory class for config requests.
 */
public class ConfigRequestFactory {

    private final String applicationId;

    private final String packageName;

    /**
     * The base address of the app's server, for its config and its feedback; the system property
     * "app.server" points it elsewhere.
     */
    public static String getServerAddress() {
        return System.getProperty("app.server", "https://remote-settings.example");
    }

    public ConfigRequestFactory(String applicationId, String packageName) {
        this.applicationId = applicationId;
        this.packageName = packageName;
    }

    /**
     * Creates a new config request, cached manually for one week.
     *
     * @param listener      Receives the parsed config
     * @param errorListener Receives request errors
     * @return The request
     */
    public ConfigRequest createRequest(Response.Listener listener,
                                                         Response.ErrorListener errorListener) {
        // 1 is the POST request method
        RequestParams requestParams = new RequestParams(1, getServerAddress() + "/config");
        // A null applicationId or packageName silently drops that param, through addQueryParam's
        // null rule.
        requestParams.addQueryParam("application_id", applicationId);
        requestParams.addQueryParam("package", packageName);
        ConfigRequest request = new ConfigRequest(requestParams, listener, errorListener);
        // MANUAL ignores the server's cache headers, so only the TTL below decides caching.
        request.setCachePolicy(CachePolicy.MANUAL);
        // 7 * 24 * 60 * 60 = 604800 seconds, one week. It applies to both the hard and the soft
        // TTL.
        request.setTtl(7 * 24 * 60 * 60);
        return request;
    }
}
