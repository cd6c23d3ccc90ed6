/*
 * Reads and writes whole text files as UTF-8, first making sure appDir, filesDir and imageDir
 * exist. I/O errors are printed and swallowed. readFile then returns an empty string or whatever
 * it had decoded, and writeFile leaves the file as far as it got.
 */
package com.lorrera.recruit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class FileUtils {
	public static void ensureDirectories() {
		String[] paths = new String[] { AppPaths.appDir, AppPaths.filesDir, AppPaths.imageDir };
		
		for (String path : paths) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}
	
	public static String readFile(String path) {
		ensureDirectories();
		
		String res = "";
		FileInputStream fin = null;
		
		try {
			File file = new File(path);
			if (!file.exists()) {
				// A missing file yields an empty string, not an error.
				return res;
			}
			
			fin = new FileInputStream(file);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer,"UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return res;
	}
	
	public static void writeFile(String path, String msg) {
		FileOutputStream fos = null;
		try {
			ensureDirectories();
			
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			
			// The stream opens without append mode, so each call replaces the file's whole
			// contents.
			fos = new FileOutputStream(file);
			byte[] bytes = msg.getBytes("UTF-8");
			fos.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
