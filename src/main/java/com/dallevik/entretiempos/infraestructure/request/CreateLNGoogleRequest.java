package com.dallevik.entretiempos.infraestructure.request;

import android.os.Bundle;

import com.android.volley.Response;
import com.dallevik.entretiempos.infraestructure.request.base.BaseJsonRequest;

import org.json.JSONObject;

/**
 * POST that creates an account from a Google token and user name.
 */
public class CreateLNGoogleRequest extends BaseJsonRequest {

	protected final static String TAG = CreateLNGoogleRequest.class.getSimpleName();
	private static final String mUrl = RestConstants.getUrl("Auth/gp/create");

	public static class Parameters {
		public static final String TOKEN = "token";
		public static final String USERNAME = "user";
	}

	/**
	 * The URL has no placeholders, so both values are only handed to the base request.
	 */
	public CreateLNGoogleRequest(Bundle parameters, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(Method.POST, mUrl, parameters, listener, errorListener);
	}

}
