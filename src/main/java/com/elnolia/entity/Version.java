/*
 * Carries an app version record built from JSON or from defaults. The JSON constructor requires
 * App and Version and reads NewURL and HideSupport only when present; an exception is printed and
 * swallowed, keeping any fields already set.
 */
package com.elnolia.entity;

import org.json.JSONObject;

public class Version {
    private String App;
    private String Version;
    private String NewURL;
    private boolean hideSupport;
    
    /**
     * Gives Version "100" and empty App and NewURL; hideSupport stays false.
     */
    public Version(){
    	Version="100";
    	App="";
    	NewURL="";
    }
    public Version(JSONObject jsonObject){
    	try {
    		App=jsonObject.getString("App");
    		Version=jsonObject.getString("Version");
    		// Without NewURL this field stays null, unlike the empty string the no-arg constructor
    		// sets.
    		if(jsonObject.has("NewURL"))NewURL=jsonObject.getString("NewURL");
    		if(jsonObject.has("HideSupport"))hideSupport=jsonObject.getBoolean("HideSupport");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	public String getApp() {
		return App;
	}
	public void setApp(String App) {
		this.App = App;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String Version) {
		this.Version = Version;
	}
	public String getNewURL() {
		return NewURL;
	}
	public void setNewURL(String NewURL) {
		this.NewURL = NewURL;
	}
	public boolean isHideSupport() {
		return hideSupport;
	}
	public void setHideSupport(boolean hideSupport) {
		this.hideSupport = hideSupport;
	}
    
}
