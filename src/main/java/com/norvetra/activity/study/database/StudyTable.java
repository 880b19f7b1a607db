/*
 * SQL that creates the study table of study resources.
 */
package com.norvetra.activity.study.database;

public class StudyTable {

	public static final String CREATE_SQL = "CREATE TABLE study (id INTEGER PRIMARY KEY, title TEXT, path TEXT, state INTEGER)";
}
