package com.garraren.gravityswitch;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
