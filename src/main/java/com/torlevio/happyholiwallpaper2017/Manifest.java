/*
 * Holds a media-content-control permission name as a string constant.
 */
package com.torlevio.happyholiwallpaper2017;

public final class Manifest {
	public static final class permission {
		public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
	}
}
