package com.norvetra.base.model;

/**
 * The status every server answer carries: code 1 is success, msg says why not.
 */
public class BaseModel {

	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
