/*
 * Names a yd folder on external storage and writes UTF-8 text to a file in it, creating folders
 * first; a failed write is only logged.
 */
package com.bravitor.account.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class UserInfoUtils {

	// 外部存储上的账号目录
	public static String getUserInfoPath(Context context) {
		return Environment.getExternalStorageDirectory().getPath() + "/yd/";
	}

	public static void writeTxtToFile(String text, String folder, String fileName) {
		File dir = new File(folder);
		dir.mkdirs();
		// An existing file is overwritten, not appended to.
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.e("hz", "writeTxtToFile error:" + e);
		}
	}
}
