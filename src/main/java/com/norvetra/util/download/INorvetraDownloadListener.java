/*
 * Gives download callbacks as empty methods, so a listener overrides only the events it needs.
 */
package com.norvetra.util.download;

import com.norvetra.activity.study.model.StudyItem;

public class INorvetraDownloadListener {

	public void onStart() {

	}

	public void onCancel() {

	}

	public void onProgress(int progress) {

	}

	public void onSuccess(String fileName) {

	}

	public void onSuccess(StudyItem item, String filePath) {

	}

	public void onFailure() {

	}

}
