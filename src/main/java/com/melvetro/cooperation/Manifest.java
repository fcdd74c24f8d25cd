/*
 * Holds the fully qualified name of the app's custom JPUSH_MESSAGE permission.
 */
package com.melvetro.cooperation;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE="com.melvetro.cooperation.permission.JPUSH_MESSAGE";
	}
}
