/*
 * Loads the app id and key from asset files into AdPlatformsConstants, reading each file only
 * while its cached value is empty. A missing asset, a read error, or a file holding just "0"
 * leaves the value empty, so the file is read again on the next call.
 */
package com.meltavex.games.pay.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class PhoneUtils {

	public static String getAppId(Context context) {
		try {
			if ("".equals(AdPlatformsConstants.APP_ID)) {
				AdPlatformsConstants.APP_ID =  getIdFormAssets(context,
						AdPlatformsConstants.APPID_TXT);
				if ("0".equals(AdPlatformsConstants.APP_ID)) {
					AdPlatformsConstants.APP_ID = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return AdPlatformsConstants.APP_ID;
	}
	
	public static String getAppKey(Context context) {
		try {
			if ("".equals(AdPlatformsConstants.APP_KEY)) {
				AdPlatformsConstants.APP_KEY =  getIdFormAssets(context,
						AdPlatformsConstants.APPKEY_TXT);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return AdPlatformsConstants.APP_KEY;
	}

	private static String getIdFormAssets(Context context, String fileName) {
		String id = "";
		InputStream in;
		try {
			in = context.getAssets().open(fileName);
			// available() is taken as the full asset length and read in one call. The bytes are
			// decoded as UTF-8 unchanged, so any trailing newline stays part of the id.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			in.close();
			String str = new String(buffer, "utf-8");
			id = str;
			if ("0".equals(id)) {
				id = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return id;
	}
}
