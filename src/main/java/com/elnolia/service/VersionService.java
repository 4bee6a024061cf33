/*
 * Fetches the versions JSON from a path built from serverURL and Helper.getMaoYing(), and stores
 * any non-empty response in Version.json. It then parses the JSON array into Version entities. An
 * empty response yields an empty list. A parse failure is printed and keeps the entries parsed
 * before it.
 */
package com.elnolia.service;

import com.elnolia.entity.Version;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;
import com.elnolia.service.base.BaseService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionService extends BaseService {
	static final String Service_URL = Global.getInstance().serverURL+"android"+Helper.getMaoYing()+"/versions.json";
	static final String LocalFile = "Version.json";
	
	public boolean update;
	
	public List<Version> getList() {
		
		List<Version> list = new ArrayList<Version>();
		
		String data = "";
		
		// data starts empty, so this branch runs on every call and the list always comes from the
		// network.
		if(data==null || data.length()<10){
			data = getData(Service_URL);
			if(data.length()>0){
				Helper.writeStringAsFile(data, LocalFile);
			}
		}
		
		try {
			if(data==null || data.equals("")){
				return list;
			}
			data = Helper.convertToUTF8(data);
			JSONArray arr = new JSONArray(data);
			if(arr!=null){
				for (int i=0;i<arr.length();i++){
					JSONObject objJSON = arr.getJSONObject(i);
					Version entity = new Version(objJSON);
					list.add(entity);
				}
		    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return list;		
	}
	
}
