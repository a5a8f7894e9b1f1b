/*
 * Base for Volley requests whose response is a single JSON object. The constructor converts a
 * Bundle of parameters into the JSON body and logs the request. Volley then collects headers
 * through getHeaders, adding those of an optional authorization provider set by a subclass. The
 * response bytes are parsed into a JSONObject, and both results and errors pass through debug
 * logging on their way to the listeners.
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
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsonRequest extends JsonObjectRequest {

    /**
     * Source of extra headers merged into every header map this class builds; it is a separate
     * type from the provider in BaseArrayJsonRequest.
     */
    public interface IAuthorizationHeaderProvider{
        Map<String, String> getAuthorizationHeaders();
    }

    protected static final String TAG = BaseJsonRequest.class.getSimpleName();

    /**
     * Left null unless a subclass assigns it. getHeaders checks it on each call, so it must be set
     * before Volley sends the request.
     */
    protected IAuthorizationHeaderProvider mAuthorizationProvider;   
    
    protected BaseJsonRequest(int method, String url, Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        super(method, url, ParametersBundle.convertBundleToJson(parameters), listener, errorListener);

        // Placed after the super call so the logged request already carries its method, URL and
        // JSON body.
        if(LogHelper.LOG_DEBUG_INFO) {
            Log.i(TAG, RequestLoggingHelper.getRequestText(this));
        }
    }

    protected BaseJsonRequest(int method, String url, Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean requiresSessionToken) {
        // Delegates to the five-argument constructor with the same method, URL, parameters and
        // listeners.
        this(method, url, parameters, listener, errorListener);
    }

    /**
     * Adds the JSON content type and any authorization headers
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError{
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");

        // If an authorization headers provider has been set, add the result
        // headers to the request
        if(mAuthorizationProvider != null) {
            // Copied after Content-Type is set, so a provider header named Content-Type overrides
            // the JSON value, and later duplicates overwrite earlier ones.
            for(Map.Entry<String, String> entry : mAuthorizationProvider.getAuthorizationHeaders().entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        return headers;
    }
	
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response){
        Response<JSONObject> result = null;
        try {
            // The charset comes from the response's Content-Type header, with Volley's default
            // when the header names none.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            
            // An empty body is treated as success with a null object instead of a parse error. For
            // example, a response with zero bytes reaches the listener as null, while malformed
            // text becomes a ParseError.
            if(jsonString == null || jsonString.length() == 0){
            	result = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }else{
            	// The cache headers travel with the result so Volley can store the parsed
            	// response.
            	result = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	result = Response.error(new ParseError(je));
        }
        
        return result;
    }

    @Override
    public String getBodyContentType(){
        // Matches the Content-Type header added in getHeaders.
        return "application/json";
    }

    @Override
    public void deliverError(VolleyError error){

        if(LogHelper.LOG_DEBUG_INFO) {
            // Logged before super hands the error to the error listener.
            Log.i(TAG, RequestLoggingHelper.getRequestErrorText(this, error));
        }

        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(JSONObject response){

        if(LogHelper.LOG_DEBUG_INFO) {
            // Logged before super passes the object to the success listener.
            Log.i(TAG, RequestLoggingHelper.getRequestResponseText(this, response));
        }

        super.deliverResponse(response);
    }
}
