/*
 * Posts a form to the lyrics service asking for the lyric that matches a track. It sends the app
 * name, the media duration, the currently displayed lyric text, a fixed "v" value and the lyric
 * language. It then returns the response text with every double quote removed.
 */
package com.elnolia.service;

import android.util.Log;

import com.elnolia.main.Global;
import com.elnolia.main.Helper;
import com.elnolia.service.base.BaseService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MatchLRCService extends BaseService {
	public static final String Service_URL = Global.getInstance().ServiceURL+"LRCProject/LRCSrv.asmx/";
	public static final String Method_GetMatchLRC = "getMatchLRCWithLang";
	
	public String getMatchLRC(String App,String MediaDuration,String displayedLRC) {
		
		List<NameValuePair> postData = new ArrayList<NameValuePair>();	
		postData.add(new BasicNameValuePair("App",App));
		postData.add(new BasicNameValuePair("MediaDuraton",MediaDuration));
		postData.add(new BasicNameValuePair("LRCs", displayedLRC));
		postData.add(new BasicNameValuePair("v", "2016"));
		// Only the first underscore of the language code is dropped, so a value such as "ab_CD" is
		// sent as "abCD".
		postData.add(new BasicNameValuePair("Lang", Helper.getValidLRCLang().replaceFirst("_", "")));
		
		String result = postData(Service_URL+Method_GetMatchLRC, postData, "utf-8");
		
		// Quotes are removed from anywhere in the text, not just its ends.
		result = result.replaceAll("\"", "");
		Log.d("MatchLRCService", result);
		
		return result;
	}

}
