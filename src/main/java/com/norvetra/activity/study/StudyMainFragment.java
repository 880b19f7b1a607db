/*
 * Study tab page, built from Helper's empty text view and labelled with the tab_study string each
 * time the view is created.
 */
package com.norvetra.activity.study;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvetra.util.Helper;
import com.ihimee.chs.R;

/**
 * The tab's page; it shows the tab's name.
 */
public class StudyMainFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = Helper.getEmptyView(getActivity());
		view.setText(R.string.tab_study);
		return view;
	}
}
