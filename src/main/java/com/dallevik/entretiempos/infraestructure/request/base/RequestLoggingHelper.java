/*
 * Builds one-line log texts for requests, their responses and their errors. Each text starts with
 * the method name from methodName and the URL. A request text adds the body, a response text adds
 * the JSON after an arrow, and an error text adds the error, plus the status code and body when
 * the server replied.
 */
package com.dallevik.entretiempos.infraestructure.request.base;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Arma los textos con los que se loguean los requests, sus respuestas y sus errores.
 */
public class RequestLoggingHelper {

    public static String getRequestText(Request<?> request) {
        String body;
        // getBody can throw AuthFailureError, and the text then shows an empty body instead of
        // failing.
        try {
            byte[] bytes = request.getBody();
            // A null body also logs as an empty string; other bodies are decoded with the platform
            // default charset.
            body = bytes == null ? "" : new String(bytes);
        } catch (AuthFailureError e) {
            body = "";
        }
        return methodName(request.getMethod()) + " " + request.getUrl() + " " + body;
    }

    public static String getRequestErrorText(Request<?> request, VolleyError error) {
        String text = methodName(request.getMethod()) + " " + request.getUrl() + " failed: " + error;
        // networkResponse is null when no HTTP response came back, so the status and body are
        // added only when the server answered.
        if (error.networkResponse != null) {
            text += " (" + error.networkResponse.statusCode + ") " + new String(error.networkResponse.data);
        }
        return text;
    }

    public static String getRequestResponseText(Request<?> request, JSONObject response) {
        return methodName(request.getMethod()) + " " + request.getUrl() + " -> " + response;
    }

    public static String getRequestResponseText(Request<?> request, JSONArray response) {
        return methodName(request.getMethod()) + " " + request.getUrl() + " -> " + response;
    }

    /**
     * Methods other than the four named ones print as their numeric constant.
     */
    private static String methodName(int method) {
        switch (method) {
            case Request.Method.GET: return "GET";
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.DELETE: return "DELETE";
            default: return String.valueOf(method);
        }
    }
}
