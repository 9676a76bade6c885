package com.lorbelia.troutroutes;

public final class BuildConfig {
	public static final String APPLICATION_ID = "com.lorbelia.troutroutes";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;

	public static final String VERSION_NAME = "4.2.2";
	public static final int VERSION_CODE = 72;
}
