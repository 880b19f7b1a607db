package com.umeng.update;

/**
 * Stand-in for the update service's answer; the stand-in service never has an update.
 */
public class UpdateResponse {
}
