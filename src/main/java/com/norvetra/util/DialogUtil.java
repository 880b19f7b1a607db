/*
 * Builds list and confirm dialogs with AlertDialog.Builder and hands the user's choice to a
 * caller's listener. Both confirm variants go through sureDialog, which shows the dialog with OK
 * and cancel buttons wired to one listener.
 */
package com.norvetra.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ihimee.chs.R;

/**
 * The app's small dialogs.
 */
public class DialogUtil {

	public interface AlertDialogListener {
		void onSureClick();

		void onClearClick();
	}

	/** A list of items; a tap closes the dialog and reports the item. */
	public static void showListDialog(Context context, String title, String[] items,
			final AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		// show() runs before the item listener is set, so the dialog reference already exists for
		// dismissing inside the click.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(listView).show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				listener.onItemClick(parent, view, position, id);
			}
		});
	}

	/** Asks to confirm message; OK runs onSure. */
	public static void showSimpleDialog(Context context, String message, final View.OnClickListener onSure) {
		// A null listener leaves both buttons with their default close-only behaviour; getButton
		// below works only because sureDialog has already shown the dialog.
		final AlertDialog dialog = sureDialog(context, message, null);
		// Replacing the button's own click listener skips the automatic dismiss, hence the
		// explicit dismiss before onSure runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				onSure.onClick(v);
			}
		});
	}

	public static void showSureDialog(Context context, String message, final AlertDialogListener listener) {
		sureDialog(context, message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Any button other than positive, which here can only be cancel, counts as clear;
				// closing by the back key or an outside touch calls neither.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					listener.onSureClick();
				} else {
					listener.onClearClick();
				}
			}
		});
	}

	private static AlertDialog sureDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.sure, listener)
				.setNegativeButton(R.string.cancel, listener).show();
	}
}
