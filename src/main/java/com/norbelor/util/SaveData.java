/*
 * Saves a string to a ".CLH" file in the folder DebugActivity.mPathDir and reads such a file back
 * into a two-entry map. Both methods catch every exception, print it, and report failure as false
 * or null.
 */
package com.norbelor.util;

import com.norbelor.demo.DebugActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SaveData {
	/**
	 * 写到sd卡上的方法
	 * 
	 * @param fileName
	 *            文件名字
	 * @param writeStr
	 *            要写入的内容
	 * @return 是否写入成功
	 */
	public static boolean saveToPhone(String fileName, String writeStr) {

		try {
			String sdcard = DebugActivity.mPathDir;
			// getFile adds no extension, so its callers must pass the full name, including ".CLH".
			File file = new File(sdcard, fileName + ".CLH");
			FileOutputStream outStream = new FileOutputStream(file);
			// FileOutputStream replaces any existing file with this name, and getBytes() encodes
			// with the platform's default charset.
			outStream.write(writeStr.getBytes());
			outStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static Map<String, String> getFile(String fileName) {
		Map<String, String> map = null;
		try {
			String sdcard = DebugActivity.mPathDir;
			File file = new File(sdcard, fileName);
			InputStream inputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			String line;
			String[] data = null;
			// Only the first line is read, so any later lines are ignored.
			line = reader.readLine();
			reader.close();
			inputStream.close();
			// For example, "1##abc" gives FLAG "1" and mydata "abc". An empty file, or a line
			// without "##", throws here and ends in the null return.
			data = line.split("##");
			map = new HashMap<String, String>();
			map.put("FLAG", data[0]);
			map.put("mydata", data[1]);
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
