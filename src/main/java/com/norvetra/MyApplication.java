package com.norvetra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.norvetra.base.BasePath;
import com.norvetra.base.model.MyPerson;
import com.norvetra.base.model.UserInfo;
import com.norvetra.http.IhimeeClient;
import com.norvetra.login.database.LoginCache;
import com.norvetra.service.NorvetraPush;
import com.norvetra.util.CustomImageLoader;
import com.norvetra.util.DeviceUtil;
import com.norvetra.util.Helper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyApplication extends Application {

	private String key;
	private MyPerson person;
	private ArrayList<Activity> activities;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Helper.log(this.getClass().getName() + "onCreate - Pid:" + System.currentTimeMillis());
		activities = new ArrayList<Activity>();
		CustomImageLoader.getInstance().initImageLoader(getApplicationContext());
		NorvetraPush.getInstance().init(this);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(false);
		Helper.log("<<" + DeviceUtil.getUmengDeviceInfo(this));
		IhimeeClient.init();
		BasePath.createFileDirectory();
	}

	public String getKey() {
		if (TextUtils.isEmpty(key)) {
			LoginCache cache = new LoginCache(this);
			UserInfo userInfo = cache.getLastLoginUser();
			cache.close();
			key = this.isLogin(userInfo) ? userInfo.getKey() : "";
		}
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isLogin() {
		LoginCache cache = new LoginCache(this);
		UserInfo userInfo = cache.getLastLoginUser();
		cache.close();
		return isLogin(userInfo);
	}

	private boolean isLogin(UserInfo userInfo) {
		return userInfo != null && !TextUtils.isEmpty(userInfo.getPassword());
	}

	public MyPerson getPerson() {
		if (person == null) {
			LoginCache cache = new LoginCache(this);
			UserInfo userInfo = cache.getLastLoginUser();
			cache.close();
			if (!isLogin(userInfo)) {
				return null;
			}
			key = userInfo.getKey();
			person = new MyPerson();
			person.setNickName(userInfo.getNickName());
			person.setAvatar(userInfo.getAvatar());
			person.setBirthday(userInfo.getBrithday());
			person.setId(userInfo.getUserId());
			person.setUserName(userInfo.getUserName());
			person.setClassList(userInfo.getClassList());
		}
		return person;
	}

	public void setPerson(MyPerson person) {
		this.person = person;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void clearActivity() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString("Key", key);
		bundle.putParcelable("PersonInfo", person);
	}

	public void onRestoreInstanceState(Bundle bundle) {
		if (bundle != null) {
			key = bundle.getString("Key");
			person = bundle.getParcelable("PersonInfo");
		}
	}
}
