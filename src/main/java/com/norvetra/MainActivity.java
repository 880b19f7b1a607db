package com.norvetra;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvetra.activity.home.HomeFragment;
import com.norvetra.activity.jx.JxMainFragment;
import com.norvetra.activity.more.MyFragment;
import com.norvetra.activity.study.StudyMainFragment;
import com.norvetra.base.BaseFragmentActivity;
import com.norvetra.base.model.BaseModel;
import com.norvetra.chat.database.ChatCache;
import com.norvetra.friendcircle.database.FriendCache;
import com.norvetra.http.IhimeeClient;
import com.norvetra.http.IhimeeHttpParams;
import com.norvetra.http.ParseJSON;
import com.norvetra.http.RequestInterface;
import com.norvetra.notice.NoticeManageCenter;
import com.norvetra.service.MusicService;
import com.norvetra.service.VideoUploadService;
import com.norvetra.util.Helper;
import com.norvetra.util.download.INorvetraDownload;
import com.ihimee.chs.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	private TabHost mTabHost;
	private static final String TAB_ITEM = "tab";
	private static final String[] TAB_TAGS = { "home", "study", "jx", "set" };
	private static final Class<?>[] TAB_FRAGMENTS = { HomeFragment.class, StudyMainFragment.class, JxMainFragment.class,
			MyFragment.class };

	private ArrayList<TabItem> tabItems;
	private Bundle pushBundle;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabItems.size(); i++) {
				TabItem item = tabItems.get(i);
				if (v.equals(item.radioButton)) {
					setTabIndex(i);
				}
			}
		}
	};
	private NoticeManageCenter.NoticeReceiver mNoticeReceiver = new NoticeManageCenter.NoticeReceiver() {

		@Override
		public void onReceive(Intent intent) {
			if (intent.getAction().equals("norvetra.action.CHANGE_ACCOUNT")) {
				requestNewMessage();
			} else if (intent.getAction().equals("norvetra.action.PUSH_MESSAGE")) {
				try {
					String json = intent.getStringExtra("extra_extra");
					JSONObject jsonObject = new JSONObject(json.toLowerCase(Locale.getDefault()));
					int index = jsonObject.optInt("tabid", 0);
					if (index >= 0 && index < tabItems.size()) {
						tabItems.get(index).newNumber = 1;
						updateTabNew();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		TabManager mTabManager = new TabManager(this, mTabHost, android.R.id.tabcontent);
		for (int i = 0; i < TAB_TAGS.length; i++) {
			mTabManager.addTab(mTabHost.newTabSpec(TAB_TAGS[i]).setIndicator(TAB_TAGS[i]), TAB_FRAGMENTS[i], null);
		}

		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_ITEM));
		}
		initTabView();

		registerReceiver();

		requestNewMessage();

		pushBundle = getIntent().getBundleExtra("push_bundle");

		startService(new Intent(this, MusicService.class));

		updateVersion();
	}

	private void initTabView() {
		View[] newTextViews = new View[] { findViewById(R.id.main_tab_unread_tv),
				findViewById(R.id.main_tab_study_unread_tv), findViewById(R.id.main_tab_jx_new_tv),
				findViewById(R.id.main_tab_setting_new_tv) };
		View[] radioViews = new View[] { findViewById(R.id.main_tab_main_page), findViewById(R.id.main_tab_study),
				findViewById(R.id.main_tab_find_jx), findViewById(R.id.main_tab_settings) };
		tabItems = new ArrayList<TabItem>();
		for (int i = 0; i < TAB_TAGS.length; i++) {
			TabItem item = new TabItem((TextView) newTextViews[i], (ImageView) radioViews[i], TAB_TAGS[i], 0);
			item.radioButton.setOnClickListener(mOnClickListener);
			tabItems.add(item);
		}
		setTabIndex(mTabHost.getCurrentTab());
	}

	private void setTabIndex(int position) {
		mTabHost.setCurrentTab(position);
		for (int i = 0; i < tabItems.size(); i++) {
			TabItem item = tabItems.get(i);
			if (i == position) {
				setCurrentNav(item.radioButton, true);
				item.newNumber = 0;
			} else {
				setCurrentNav(item.radioButton, false);
			}
			item.newTextView.setVisibility(item.newNumber > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void setCurrentNav(ImageView currentNav, boolean flag) {
		if (currentNav.getId() == tabItems.get(0).radioButton.getId()) {
			tabItems.get(0).radioButton.setImageResource(flag ? R.drawable.tab_main_page_pressed
					: R.drawable.tab_main_page_normal);
		} else if (currentNav.getId() == tabItems.get(1).radioButton.getId()) {
			tabItems.get(1).radioButton.setImageResource(flag ? R.drawable.tab_study_pressed
					: R.drawable.tab_study_normal);
		} else if (currentNav.getId() == tabItems.get(2).radioButton.getId()) {
			tabItems.get(2).radioButton.setImageResource(flag ? R.drawable.tab_jx_pressed : R.drawable.tab_jx_normal);
		} else if (currentNav.getId() == tabItems.get(3).radioButton.getId()) {
			tabItems.get(3).radioButton.setImageResource(flag ? R.drawable.tab_self_pressed
					: R.drawable.tab_self_normal);
		}
	}

	private void updateVersion() {
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
					break;
				case 1: // has no update
					Helper.log("UmengUpdate 没有更新");
					break;
				case 2: // none wifi
					Helper.log("UmengUpdate 没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					Helper.log("UmengUpdate 超时");
					break;
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		application.clearActivity();
		pushBundle = intent.getBundleExtra("push_bundle");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pushBundle != null) {
			int pushTabType = pushBundle.getInt("tab_id", -1);
			if (pushBundle.getInt("function_type", -1) == 115) {
				Intent mIntent = new Intent(this, WebActivity.class);
				mIntent.putExtra("Title", pushBundle.getString("title"));
				mIntent.putExtra("UrlPath", pushBundle.getString("web_page"));
				mIntent.putExtra("Share", true);
				startActivity(mIntent);
			} else if (pushTabType >= 0 && pushTabType < tabItems.size()) {
				setTabIndex(pushTabType);
			}
		}
		pushBundle = null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TAB_ITEM, mTabHost.getCurrentTabTag());
	}

	private void requestNewMessage() {
		if (isLogin()) {
			FriendCache mFriendCache = new FriendCache(this, getPerson().getId());
			int circleId = mFriendCache.getLastId(this, getPerson().getId());
			mFriendCache.close();
			ChatCache chatCache = new ChatCache(this, getPerson().getId());
			int jxTalkId = chatCache.getChatMaxId();
			chatCache.close();

			IhimeeHttpParams params = new IhimeeHttpParams();
			params.put("Key", getKey());
			params.put("JxCircleId", circleId + "");
			params.put("JxTalkId", jxTalkId + "");
			params.put("ClientType", String.valueOf(0));
			params.put("Version", Helper.getVersionName(this));
			IhimeeClient.get(this, "http://mapi.app.example/api/GetNewList_7_1.ashx", params, new RequestInterface() {

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObject) {
					super.onSuccess(statusCode, jsonObject);
					newMessageHttpSuccess(jsonObject);
				}

				@Override
				public void onFailure(String errorResponse) {
					super.onFailure(errorResponse);
					Helper.log("request message error");
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		}
	}

	protected void newMessageHttpSuccess(JSONObject jsonObject) {
		BaseModel baseModel = ParseJSON.baseValidate(jsonObject);
		if (ParseJSON.baseModel(this, baseModel)) {
			JSONArray jsonArray = jsonObject.optJSONArray("Result");
			SparseIntArray array = new SparseIntArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				array.put(jsonObj.optInt("Id"), jsonObj.optInt("New"));
			}
			for (int i = 0; i < tabItems.size(); i++) {
				tabItems.get(i).newNumber = array.get(i);
			}
			updateTabNew();
		}
	}

	private void updateTabNew() {
		for (int i = 0; i < tabItems.size(); i++) {
			TabItem item = tabItems.get(i);
			if (i == mTabHost.getCurrentTab()) {
				item.newNumber = 0;
			}
			item.newTextView.setVisibility(item.newNumber > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter("norvetra.action.CHANGE_ACCOUNT");
		filter.addAction("norvetra.action.PUSH_MESSAGE");
		NoticeManageCenter.getInstance().registerReceiver(mNoticeReceiver, filter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		NoticeManageCenter.getInstance().unregisterReceiver(mNoticeReceiver);
		INorvetraDownload.getInstance().clearHttpRequest();
		stopService(new Intent(this, MusicService.class));
		stopService(new Intent(this, VideoUploadService.class));
		IhimeeClient.cancelAll();
		super.onDestroy();
	}
}
