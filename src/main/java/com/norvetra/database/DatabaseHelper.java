/*
 * Opens the per-user SQLite database through SQLiteOpenHelper and, when the file is first created,
 * runs the CREATE_SQL statement of each of nine table classes.
 */
package com.norvetra.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvetra.activity.study.database.StudyTable;
import com.norvetra.chat.database.ChatTable;
import com.norvetra.chat.database.LinkTable;
import com.norvetra.friendcircle.database.CommentTable;
import com.norvetra.friendcircle.database.DynamicCategory;
import com.norvetra.friendcircle.database.DynamicImageTable;
import com.norvetra.friendcircle.database.DynamicTable;
import com.norvetra.friendcircle.database.DynamicVideoTable;
import com.norvetra.friendcircle.database.FriendTable;
import com.norvetra.util.Helper;

/**
 * One database file per user, e.g. currId "42" gives "yzlt_42_norvetra.db".
 */
public class DatabaseHelper extends SQLiteOpenHelper{
	
	/**
	 * Passed to SQLiteOpenHelper; raising it makes the platform call onUpgrade the next time an
	 * existing file is opened.
	 */
	private static final int CURRENT_VERSION = 1;
	
	public DatabaseHelper(Context context,String currId) {
		super(context, "yzlt_" + currId + "_norvetra.db", null, CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The statements run in the order
		// listed; an SQLException skips the remaining ones, and it is printed rather than thrown.
		Helper.log("onCreate");
		try {
			db.execSQL(FriendTable.CREATE_SQL);
			db.execSQL(DynamicTable.CREATE_SQL);
			db.execSQL(CommentTable.CREATE_SQL);
			db.execSQL(DynamicVideoTable.CREATE_SQL);
			db.execSQL(DynamicImageTable.CREATE_SQL);
			db.execSQL(DynamicCategory.CREATE_SQL);
			db.execSQL(ChatTable.CREATE_SQL);
			db.execSQL(LinkTable.CREATE_SQL);
			db.execSQL(StudyTable.CREATE_SQL);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the old and new versions; no statement changes existing tables here.
		Helper.log("onUpgrade oldVersion:" + oldVersion + ", " + newVersion);
		
	}
	

}
