/*
 * Holds app-wide session state: a process-wide singleton set in onCreate, login and account values
 * kept in the private "config" SharedPreferences file, and in-memory fields (user, map, card id,
 * room details) that last only as long as the process. Every preference accessor reads or writes
 * mSpConfig, so none of them may run before onCreate has opened it. Setters call commit, which
 * writes synchronously, so a getter called right after sees the new value. onCreate also creates
 * the temp and save directories named in Config.
 */
package com.beltarex.wyb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.baidu.frontia.FrontiaApplication;
import com.beltarex.wyb.model.UserInfo;
import com.beltarex.wyb.ui.LoginAndRegAcivity;
import com.beltarex.wyb.util.Config;

import java.io.File;
import java.util.HashMap;

public class App extends FrontiaApplication {
    /**
     * Null until onCreate assigns it, so any preference getter or setter called earlier throws
     * NullPointerException.
     */
    private SharedPreferences mSpConfig = null;
    /**
     * Assigned in onCreate, so getInstance yields null before the application object has been
     * created.
     */
    private static App app;
    private UserInfo user;
    private HashMap<String,String> map=null;
    private String room;
    private String floors;
    private String floor;
    private String unit;
    public static int firstBinding=0;
    public static String tel;
    public static String password;
    public boolean isLogin() {
        // Defaults to false when the key was never written, so a fresh install counts as logged
        // out.
        return mSpConfig.getBoolean("isLogin", false);
    }
    public boolean isAutoLogin() {
        return mSpConfig.getBoolean("AutoLogin", false);
    }
    public void setIsAutoLogin(boolean AutoLogin){
        Editor config = mSpConfig.edit();
        config.putBoolean("AutoLogin", AutoLogin);
        config.commit();
    }
    public String getPass() {
        return mSpConfig.getString("pass","");
    }
    public HashMap<String, String> getMap() {
		return map;
	}
	public void setMap(HashMap<String, String> map) {
		this.map = map;
	}
	public void setPass(String pass) {
        Editor config = mSpConfig.edit();
        config.putString("pass", pass);
        config.commit();
    }
    public boolean isSavePass() {
        // Unlike the other flags, this defaults to true, so passwords count as saved until
        // setSavePass(false) is committed.
        return mSpConfig.getBoolean("SavePass", true);
    }
    public void setSavePass(boolean savePass) {
        Editor config = mSpConfig.edit();
        config.putBoolean("SavePass", savePass);
        config.commit();
    }
    public void setLogin(boolean isLogin) {
        Editor config = mSpConfig.edit();
        config.putBoolean("isLogin", isLogin);
        config.commit();
    }
    public String getTel() {
        return mSpConfig.getString("Tel", "");
    }
    public void setTel(String tel) {
        Editor config = mSpConfig.edit();
        config.putString("Tel", tel);
        config.commit();
    }
    public String getPersonId() {
        // Falls back to "1" rather than an empty string when no id has been stored.
        return mSpConfig.getString("PersonId", "1");
    }
    public void setPersonId(String id) {
    	 Editor config = mSpConfig.edit();
         config.putString("PersonId", id);
         config.commit();
    }
    public String getComName() {
        return mSpConfig.getString("ComName", "");
    }
    public void setComName(String com_name) {
    	Editor config = mSpConfig.edit();
        config.putString("ComName", com_name);
        config.commit();
    }
    public String getComId() {
        return mSpConfig.getString("ComID", "");
    }
    public void setComId(String com_id) {
    	Editor config = mSpConfig.edit();
        config.putString("ComID", com_id);
        config.commit();
    }
    public String getProPid() {
        return mSpConfig.getString("ProPid", "");
    }
    public void setProPid(String pro_pid) {
    	Editor config = mSpConfig.edit();
        config.putString("ProPid", pro_pid);
        config.commit();
    }
    @Override  
    public void onCreate() { 
        super.onCreate();   
        app = this; 
        // Must happen before any accessor runs; every key used in this class lives in this one
        // "config" file.
        mSpConfig = getSharedPreferences("config", MODE_PRIVATE);
        createSavePath();
    }  
    public static App getInstance() {
        if (app != null) {
            return app;
        }
        return null;
    }
    /**
     * Returns true when the persisted login flag is set. Otherwise it shows a "please log in
     * first" toast through the application context, starts LoginAndRegAcivity from the caller's
     * context c, and returns false so the caller can stop.
     */
    public boolean logined(Context c) {
        if (App.getInstance().isLogin()) {
            return true;
        } else {
            Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(c, LoginAndRegAcivity.class);
            c.startActivity(i);
            return false;
        }
    }
     /**
      * Creates each directory, including any missing parents, only when it does not already exist.
      */
     public void createSavePath() {
        File file=new File(Config.TEMP_FILE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2=new File(Config.SAVE_FILE_PATH);
        if (!file2.exists()) {
            file2.mkdirs();
        }
    }
     /**
      * Kept only in memory, so getUserInfo returns null after a process restart until this is
      * called again.
      */
     public void setUser(UserInfo user) {
 		this.user = user;
 	}
 	public UserInfo getUserInfo() {
 		return user;
 	}
 	private String cardId;
 	
 	public String getCardId() {
        return cardId;
    }
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    public String getRoom() {
		return room;
	}
	/**
	 * Sets all four location values together, and none of them is persisted. The argument order is
	 * room, floors, unit, floor, so callers must pass unit before floor.
	 */
	public void setRoom(String room,String floors,String unit,String floor) {
		this.room = room;
		this.floors = floors;
		this.unit = unit;
		this.floor = floor;
	}

	public String getFloors() {
		return floors;
	}
	public String getFloor() {
		return floor;
	}
	public String getUnit() {
		return unit;
	}
    /**
     * Reads this package's versionName from PackageManager, or returns null if the lookup throws
     * NameNotFoundException.
     */
    public String getVersion(){
        PackageManager pm = getPackageManager();
       	String version = null;
       	try {
       		PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
       		version = pi.versionName;
       	} catch (PackageManager.NameNotFoundException ex) {
       		
       	}
       	return version;
    }
}
