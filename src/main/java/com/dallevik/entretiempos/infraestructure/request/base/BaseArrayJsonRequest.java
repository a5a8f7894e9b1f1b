/*
 * Base for Volley requests whose response is a JSON array. The constructor turns a Bundle of
 * parameters into a JSON request body and logs the request. Volley then asks getHeaders for the
 * JSON content type plus any headers from an authorization provider a subclass sets, and parses
 * the raw response bytes into a JSONArray. The result or error is logged before it reaches the
 * caller's listeners.
 */
package com.dallevik.entretiempos.infraestructure.request.base;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseArrayJsonRequest extends JsonArrayRequest {

    /**
     * Supplies extra headers that are merged into the header map each time Volley asks for it; it
     * is a separate type from the provider interface nested in BaseJsonRequest.
     */
    public interface IAuthorizationHeaderProvider {
        Map<String, String> getAuthorizationHeaders();
    }

    protected static final String TAG = BaseArrayJsonRequest.class.getSimpleName();

    /**
     * Null means no extra headers. A subclass must assign it before the request is sent, because
     * getHeaders reads it on every call.
     */
    protected IAuthorizationHeaderProvider mAuthorizationProvider;   
    
    protected BaseArrayJsonRequest(int method, String url, Bundle parameters, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, boolean requiresSessionToken) {
        this(method, url, parameters, listener, errorListener);
    }

    protected BaseArrayJsonRequest(int method, String url, Bundle parameters, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, ParametersBundle.convertBundleToJson(parameters), listener, errorListener);

        // Runs after the super call, so the request handed to the logging helper already holds its
        // method, URL and JSON body.
        if(LogHelper.LOG_DEBUG_INFO) {
            Log.i(TAG, RequestLoggingHelper.getRequestText(this));
        }
    }

    /**
     * Adds the JSON content type and any authorization headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // If an authorization headers provider has been set, add the result
        // headers to the request
        if (mAuthorizationProvider != null) {
            // Provider entries are put after Content-Type, so a provider header with the same key
            // replaces it, and a later duplicate key wins over an earlier one.
            for (Map.Entry<String, String> entry : mAuthorizationProvider.getAuthorizationHeaders().entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        return headers;
    }
	
    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result = null;
        try {
            // Decodes the bytes with the charset named in the response's Content-Type header, or
            // with Volley's default when none is named.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // An empty body cannot be parsed as an array and ends in the JSONException branch as a
            // ParseError. The cache headers are passed along so Volley can cache the parsed
            // response.
            result = Response.success(new JSONArray(jsonString), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	result = Response.error(new ParseError(je));
        }
        
        return result;
    }

    @Override
    public String getBodyContentType() {
        // Kept the same as the Content-Type header set in getHeaders.
        return "application/json";
    }

    @Override
    public void deliverError(VolleyError error) {

        // Logs before calling super, so the log line comes before the error listener runs.
        if(LogHelper.LOG_DEBUG_INFO) {
            Log.i(TAG, RequestLoggingHelper.getRequestErrorText(this, error));
        }

        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(JSONArray response) {

        // Same ordering as deliverError: the response is logged before the success listener
        // receives it.
        if(LogHelper.LOG_DEBUG_INFO) {
            Log.i(TAG, RequestLoggingHelper.getRequestResponseText(this, response));
        }

        super.deliverResponse(response);
    }
}
