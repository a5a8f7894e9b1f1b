/*
 * Fetches card sets as a JSON array with GET. The order filter is already in the template, and one
 * more filter can be appended.
 */
package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseArrayJsonRequest;

import org.json.JSONArray;

public class GetCardsRequest extends BaseArrayJsonRequest {

	protected final static String TAG = GetCardsRequest.class.getSimpleName();
	/**
	 * The template already contains "&filter", so the check below passes whenever a FILTER value
	 * is given.
	 */
	private static String mUrl = RestConstants.getUrl("CardSets?access_token={token}&filter%5Border%5D=featured%20DESC");

	public static class Parameters {		
		public static final String TOKEN = "token";
		public static final String FILTER = "filter";
	}

	public GetCardsRequest(Bundle parameters, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
		super(Method.GET, getUrlWithParameters(parameters), parameters,
				listener, errorListener);
	}

	protected static String getUrlWithParameters(Bundle parameters) {
		// the filter is added per request, the shared base url stays untouched
		String url = mUrl;
		// For example, FILTER "x" gives the template followed by "&filter=x", and then {token} is
		// replaced. With no FILTER, the URL is the template with only the token filled in.
		if ((parameters.getString(Parameters.FILTER) != null) && url.contains("&filter")) {
            url = url + "&filter=" + parameters.getString(Parameters.FILTER);
        }
		
		return url.replace("{token}", parameters.getString(Parameters.TOKEN));
	}
}
