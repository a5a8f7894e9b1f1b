/*
 * Converts between Android Bundles, string maps and JSON objects, and builds the JSON body that
 * the base request classes send.
 */
package com.dallevik.entretiempos.infraestructure.request.base;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParametersBundle {
	
	protected static final String TAG = ParametersBundle.class.getSimpleName();

	/**
	 * Stores each map value as a string under the same key.
	 */
	public static Bundle fromMap(Map<String, String> parameters) {
		Bundle b = new Bundle();
		for(String parameter: parameters.keySet())
			b.putString(parameter, parameters.get(parameter));
		return b;
	}

	/**
	 * A null bundle gives an empty map. Bundle.getString returns null for a value that is not a
	 * String, so such keys map to null.
	 */
	public static Map<String, String> toMap(Bundle parametersBundle) {
		
		Map<String, String> parameters = new HashMap<String, String>();

		if(parametersBundle != null){
			for (String key : parametersBundle.keySet())
			{
				parameters.put(key, parametersBundle.getString(key));
			}
		}
		
		return parameters;
	}
	
	/**
	 * A null bundle yields an empty object, and keys with null values are skipped. Lists become
	 * arrays of strings, nested Bundles are converted recursively, and any other value is stored
	 * unchanged.
	 */
	public static JSONObject convertBundleToJson(Bundle bundle) {
		
		JSONObject json = new JSONObject();

		if(bundle != null){
			for (String key : bundle.keySet()) {

				Object value = bundle.get(key);

				if(value != null){

					if(value instanceof List){
						JSONArray jsonArray = new JSONArray();
						// Each element becomes its String.valueOf text, so a list holding 1 and 2
						// becomes the JSON array "1","2", and a null element becomes the text
						// "null".
						List<String> listValue = new ArrayList<>(((List) value).size());

						for (Object object : (List) value) {
							listValue.add(String.valueOf(object));
						}

						for (String stringValue : listValue){
							jsonArray.put(stringValue);
						}

						try {
							json.put(key, jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(value instanceof Bundle){
						try {
							json.put(key, convertBundleToJson((Bundle)value));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							json.put(key, bundle.get(key));
						} catch (JSONException e) {
						}
					}

				}
			}
		}
		
		return json;
	}
}
