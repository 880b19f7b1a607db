/*
 * Swaps tab fragments in and out of one container as a TabHost changes tab. addTab records each
 * tab's fragment class and arguments under its tag, and gives the host an empty view as its
 * content. onTabChanged then detaches the previous tab's fragment and attaches or creates the new
 * one, all in one transaction. The tag map and the last shown tab are the state the two methods
 * share, and onTabChanged finds tabs only by tags registered through addTab.
 */
package com.norvetra;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * Shows the selected tab's fragment in the container: each fragment is made once, and the others
 * are detached.
 */
public class TabManager implements TabHost.OnTabChangeListener {

	private final Activity activity;
	private final TabHost tabHost;
	private final int containerId;
	private final HashMap<String, TabInfo> tabs = new HashMap<String, TabInfo>();
	/**
	 * Null until the first tab change, so the first change has nothing to detach.
	 */
	private TabInfo lastTab;

	private static class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(Class<?> clss, Bundle args) {
			this.clss = clss;
			this.args = args;
		}
	}

	public TabManager(Activity activity, TabHost tabHost, int containerId) {
		this.activity = activity;
		this.tabHost = tabHost;
		this.containerId = containerId;
		tabHost.setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The page itself is the fragment in containerId, so the host only gets an empty zero-size
		// view.
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				View view = new View(activity);
				view.setMinimumWidth(0);
				view.setMinimumHeight(0);
				return view;
			}
		});
		TabInfo info = new TabInfo(clss, args);
		// When the activity is re-created, a fragment with this tag may already exist; it is kept
		// for reuse and detached so that only the selected tab ends up attached.
		info.fragment = activity.getFragmentManager().findFragmentByTag(tabSpec.getTag());
		if (info.fragment != null && !info.fragment.isDetached()) {
			activity.getFragmentManager().beginTransaction().detach(info.fragment).commit();
		}
		// This put comes before tabHost.addTab because the host may report its first tab as
		// changed while the tab is being added, and the lookup must then succeed.
		tabs.put(tabSpec.getTag(), info);
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = tabs.get(tabId);
		// Reselecting the current tab returns early, so its fragment is not detached and
		// re-attached.
		if (lastTab == newTab) {
			return;
		}
		FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
		if (lastTab != null && lastTab.fragment != null) {
			ft.detach(lastTab.fragment);
		}
		if (newTab.fragment == null) {
			// A tab's first visit builds its fragment and adds it under tabId, which is the tag
			// the lookup in addTab searches for.
			newTab.fragment = Fragment.instantiate(activity, newTab.clss.getName(), newTab.args);
			ft.add(containerId, newTab.fragment, tabId);
		} else {
			ft.attach(newTab.fragment);
		}
		lastTab = newTab;
		ft.commit();
		// Runs the transaction now instead of later on the main loop.
		activity.getFragmentManager().executePendingTransactions();
	}
}
