package com.elnolia.main;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a JSON array into objects of the prototype's class through its (JSONObject) constructor.
 */
public class Common<T> {

	/**
	 * Empty list for null, empty or unparsable input.
	 */
	@SuppressWarnings("unchecked")
	public List<T> toList(String json, T prototype) {
		List<T> list = new ArrayList<T>();
		if (json == null || json.length() == 0) {
			return list;
		}
		try {
			JSONArray arr = new JSONArray(json);
			Constructor<?> constructor = prototype.getClass().getConstructor(JSONObject.class);
			for (int i = 0; i < arr.length(); i++) {
				list.add((T) constructor.newInstance(arr.getJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			list.clear();
		}
		return list;
	}
}
