/*
 * Holds app configuration read from one JSON object: package and in-app ids, a base64 key string,
 * AdMob and Baidu ad ids, a theme list, language strings and two int flags. The JSON constructor
 * copies each known key with org.json opt* calls, so a missing key yields an empty string or 0
 * rather than an exception. The no-arg constructor leaves every field null or 0 apart from the
 * three AdMob defaults. Getters and setters are plain, except getTheme, which stores a default on
 * first read when theme is null.
 */
package com.elnolia.entity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class ConfigEntity implements Serializable{
	private long countTime;
	private String app;
    private String packageID;
    private String InAppID;
    /**
     * These defaults survive only with the no-arg constructor; the JSON constructor overwrites all
     * three, with an empty string when a key is absent.
     */
    private String admobID="YOUR_ADMOB_BANNER_ID";
    private String admobInterID="YOUR_ADMOB_INTERSTITIAL_ID";
    private String admobNativeID="YOUR_ADMOB_NATIVE_ID";
    private String BaiDuID;
    private String theme;
    private String base64EncodedPublicKey;
    private int isMusicOrSong;
    /**
     * Neither constructor fills this list; only setEntities sets it, so it is null until then.
     */
    private List<ConfigEntity> entities;
    private String BaiDu_Api_Key;
    private String BaiDu_BannerID;
    private String BaiDu_InterID;
    private int DisableAdmob;
    private String Langs;
    private String LRCLangs;
	public ConfigEntity(){
    	
    }
    
	/**
	 * Although declared to throw Exception, every lookup in the body is an opt* call, which
	 * returns a default instead of throwing on a missing or mistyped key. Key names are
	 * case-sensitive and do not always match the field's case, e.g. "PackageID" goes to packageID
	 * and "Theme" to theme.
	 */
	public ConfigEntity(JSONObject jObj) throws Exception{
		packageID=jObj.optString("PackageID");
		admobID=jObj.optString("AdmobID");
		admobInterID=jObj.optString("AdmobInterID");
    	app=jObj.optString("App");
    	InAppID=jObj.optString("InAppID");
    	BaiDuID=jObj.optString("BaiDuID");
    	theme=jObj.optString("Theme");
    	// optInt gives 0 when the key is missing or cannot be read as a number, so an empty JSON
    	// object leaves both IsMusicOrSong and DisableAdmob at 0.
    	isMusicOrSong=jObj.optInt("IsMusicOrSong");
    	base64EncodedPublicKey=jObj.optString("Base64EncodedPublicKey");
    	BaiDu_Api_Key=jObj.optString("BaiDu_Api_Key");
    	BaiDu_BannerID=jObj.optString("BaiDu_BannerID");
    	BaiDu_InterID=jObj.optString("BaiDu_InterID");
    	DisableAdmob=jObj.optInt("DisableAdmob");
    	Langs=jObj.optString("Langs");
    	LRCLangs=jObj.optString("LRCLangs");
    	admobNativeID=jObj.optString("AdmobNativeID");
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getPackageID() {
		return packageID;
	}

	public void setPackageID(String packageID) {
		this.packageID = packageID;
	}

	public String getInAppID() {
		return InAppID;
	}

	public void setInAppID(String InAppID) {
		this.InAppID = InAppID;
	}

	public String getAdmobID() {
		return admobID;
	}

	public void setAdmobID(String admobID) {
		this.admobID = admobID;
	}

	public String getAdmobInterID() {
		return admobInterID;
	}

	public void setAdmobInterID(String admobInterID) {
		this.admobInterID = admobInterID;
	}

	public String getBaiDuID() {
		return BaiDuID;
	}

	public void setBaiDuID(String BaiDuID) {
		this.BaiDuID = BaiDuID;
	}

	public String getTheme() {
		// Only a null theme takes this 30-entry pipe-separated default, and it is stored, so later
		// reads return the same string. A JSON-built entity holds an empty string when Theme is
		// absent, and that empty string is returned as is.
		if(theme==null)theme="P_CT_01|P_CT_02|P_CT_03|P_CT_04|P_CT_05|P_CT_06|P_CT_07|P_CT_08|P_CT_09|P_CT_10|P_CT_11|P_CT_12|P_CT_13|P_CT_14|P_CT_15|P_CT_16|P_CT_17|P_CT_18|P_CT_19|P_CT_20|P_CT_21|P_CT_22|P_CT_23|P_CT_24|P_CT_25|P_CT_26|P_CT_27|P_CT_28|P_CT_29|P_CT_30";
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getBase64EncodedPublicKey() {
		return base64EncodedPublicKey;
	}

	public void setBase64EncodedPublicKey(String base64EncodedPublicKey) {
		this.base64EncodedPublicKey = base64EncodedPublicKey;
	}

	public String getBaiDu_Api_Key() {
		return BaiDu_Api_Key;
	}

	public void setBaiDu_Api_Key(String BaiDu_Api_Key) {
		this.BaiDu_Api_Key = BaiDu_Api_Key;
	}

	public String getBaiDu_BannerID() {
		return BaiDu_BannerID;
	}

	public void setBaiDu_BannerID(String BaiDu_BannerID) {
		this.BaiDu_BannerID = BaiDu_BannerID;
	}

	public String getBaiDu_InterID() {
		return BaiDu_InterID;
	}

	public void setBaiDu_InterID(String BaiDu_InterID) {
		this.BaiDu_InterID = BaiDu_InterID;
	}

	public int getDisableAdmob() {
		return DisableAdmob;
	}

	public void setDisableAdmob(int DisableAdmob) {
		this.DisableAdmob = DisableAdmob;
	}

	public int getIsMusicOrSong() {
		return isMusicOrSong;
	}

	public void setIsMusicOrSong(int isMusicOrSong) {
		this.isMusicOrSong = isMusicOrSong;
	}

	public List<ConfigEntity> getEntities() {
		return entities;
	}

	public void setEntities(List<ConfigEntity> entities) {
		this.entities = entities;
	}

	public String getLangs() {
		return Langs;
	}

	public void setLangs(String langs) {
		this.Langs = langs;
	}

	public String getLRCLangs() {
		return LRCLangs;
	}

	public void setLRCLangs(String lRCLangs) {
		LRCLangs = lRCLangs;
	}

	public String getAdmobNativeID() {
		return admobNativeID;
	}

	public void setAdmobNativeID(String admobNativeID) {
		this.admobNativeID = admobNativeID;
	}
}
