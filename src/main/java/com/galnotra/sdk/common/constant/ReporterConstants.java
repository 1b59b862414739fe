/*
 * Integer ids for report channels, numbered 1 to 13, with named bounds.
 */
package com.galnotra.sdk.common.constant;

/**
 * 上报渠道类型，取值范围为 REPORTER_START 至 REPORTER_END。
 */

public interface ReporterConstants {
	/**
	 * Both bounds equal real ids, START matching COMMON_REPORTER and END matching
	 * FIREBASE_REPORTER, so every id lies in the range only when both ends are included.
	 */
	public final static int REPORTER_START = 1;
	public final static int COMMON_REPORTER = 1;
	public final static int MAT_REPORTER = 2;
	public final static int ADJUST_REPORTER = 3;
	public final static int FACEBOOK_REPORTER = 4;
	public final static int APPS_FLYER_REPORTER = 5;
	public final static int PLAY_PHONE_REPORTER = 6;
	public final static int ADWORDS_REPORTER = 7;
	public final static int TALKING_DATA_REPORTER = 8;
	public final static int GDT_REPORTER = 9;
	public final static int REYUN_REPORTER = 10;
	public final static int TOUTIAO_REPORTER = 11;
	public final static int GUANGDINATONG_REPORTER = 12;
	public final static int FIREBASE_REPORTER = 13;
	public final static int REPORTER_END = 13;
}
