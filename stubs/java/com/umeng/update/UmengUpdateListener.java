package com.umeng.update;

/**
 * Stand-in for the update service's listener (status 0 update, 1 none, 2 no wifi, 3 time out).
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
