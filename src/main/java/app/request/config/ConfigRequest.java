package app.request.config;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONException;

import app.request.CacheableRequest;
import app.request.RequestParams;
import app.request.config.model.UpdateConfig;

public class ConfigRequest extends CacheableRequest {

    /**
     * Creates a new config request.
     *
     * @param requestParams The method, url and parameters of the request
     * @param listener      Receives the parsed config
     * @param errorListener Receives request errors
     */
    ConfigRequest(RequestParams requestParams, Response.Listener listener,
                              Response.ErrorListener errorListener) {
        super(requestParams, listener, errorListener);
    }

    protected UpdateConfig parseConfig(String body) {
        // The whole response body is logged at info level on every parse.
        Log.i("RealTimeConfigRequest", body);
        // A JsonSyntaxException thrown here is caught in CacheableRequest and turned into an error
        // result. JSON keys that are absent leave UpdateConfig's defaults in place.
        return new Gson().fromJson(body, UpdateConfig.class);
    }

    @Override
    protected Object parse(String body) throws JSONException {
        return parseConfig(body);
    }

}
