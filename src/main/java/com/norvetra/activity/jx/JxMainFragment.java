/*
 * Home-school tab page. It inflates jx_main and turns its single row into an entry that opens
 * ChatLinkGroupActivity.
 */
package com.norvetra.activity.jx;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvetra.chat.ChatLinkGroupActivity;
import com.norvetra.util.tabview.UISingleView;
import com.ihimee.chs.R;

/**
 * The home-school tab: its row opens the contact picker, the way into the chat.
 */
public class JxMainFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jx_main, container, false);
		UISingleView groupSendView = (UISingleView) view.findViewById(R.id.jx_group_send_view);
		groupSendView.haveChild(true);
		groupSendView.setClickListener(new UISingleView.ClickListener() {
			@Override
			public void onClick(int position) {
				// The position is ignored and no extras are passed, so every click opens the same
				// screen.
				startActivity(new Intent(getActivity(), ChatLinkGroupActivity.class));
			}
		});
		return view;
	}
}
