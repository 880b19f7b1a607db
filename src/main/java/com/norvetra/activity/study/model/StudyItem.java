package com.norvetra.activity.study.model;

import java.io.Serializable;

/**
 * A study resource whose download is announced with the download_study_success notice.
 */
public class StudyItem implements Serializable {

	private static final long serialVersionUID = 1L;
}
