/*
 * Reads the app's own version code and version name from PackageManager through ContextInject.app.
 * When the lookup fails, the PackageInfo is null, and the getters turn that into 0 and an empty
 * string.
 */
package com.dalritra.library.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalritra.library.ContextInject;

public class AppUtil {

	public static int getApkVersionCode() {
		PackageInfo info = getPackageInfo();
		if (info == null) {
			return 0;
		}
		return info.versionCode;
	}
	
	public static String getApkVersionName() {
		PackageInfo info = getPackageInfo();
		if (info == null) {
			return "";
		}
		return info.versionName;
	}
	
	public static PackageInfo getPackageInfo(){
		PackageInfo info = null;
		// Any exception, including a missing package, is swallowed, so callers only ever see a
		// null result.
		try {
			PackageManager packageManager = ContextInject.app.getPackageManager();
			info = packageManager.getPackageInfo(ContextInject.app.getPackageName(), 0);
		} catch (Exception e) {
		}
		return info;
	}
	
	

}
