/*
 * Static helpers for local files and paths. They delete and copy file trees recursively and expand
 * the "@config.dir" and "@user.home" placeholders in a path. They also normalise separators and
 * "/name/.." pairs, using a split-based string replacement.
 */
package com.ibm.ut.common.io;

import com.ibm.ut.common.connector.PlatformConnector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/** 
 * Object to help manipulate locally stored files.
 */
public class FileHandler {
	
	/**
	 * Children are deleted first because File.delete does not remove a directory that still has
	 * entries. A path that does not exist is ignored.
	 */
	public static void delete(File file) {
		if (!file.exists())
			return;
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			for (int i = 0; i < list.length; i++) {
				delete(list[i]);
			}
		}
		file.delete();
	}
	
	/**
	 * src is placed inside dest, not onto it: copying directory "a" into "b" yields "b/a/...".
	 * dest is created if missing, and a missing src copies nothing.
	 */
	public static void copy(File src, File dest) throws IOException {
		if (!src.exists()) return;
		if (!dest.exists()) dest.mkdirs();
		File newDest = new File(dest,src.getName());
		
		if (src.isDirectory()) {
			File[] files = src.listFiles();
			for (int i = 0; i < files.length; i++) {
				copy(files[i], newDest);
			}
		} else {
			newDest.createNewFile();
			
			try (FileInputStream in = new FileInputStream(src);
					FileOutputStream out = new FileOutputStream(newDest)) {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			}
		}
	}
	
	public static String resolvePath(String path) {
		// Only the first occurrence of each placeholder is replaced, because indexOf finds just
		// the first match.
		if (path.contains("@config.dir")) {
			String config = PlatformConnector.getConfigurationLocation();
			config = config.substring(0, config.length() - 1);
			path = path.substring(0, path.indexOf("@config.dir")) + config + path.substring(path.indexOf("@config.dir") + "@config.dir".length());
		}
		if (path.contains("@user.home")) {
			String user = System.getProperty("user.home");
			path = path.substring(0, path.indexOf("@user.home")) + user + path.substring(path.indexOf("@user.home") + "@user.home".length());
		}
		
		path = replaceAll(path, "\\\\", "/");
		// Removes each "/segment/.." pair; for example, "/a/b/../c" becomes "/a/c".
		path = path.replaceAll("/[^/]*/\\.\\.", "");
		return path;
	}
	
	public static String replaceAll(String str, String find, String replace) {
		// find is a regular expression because String.split takes one; that is why callers pass
		// "\\\\" for a single backslash. The START and END sentinels keep matches at either end
		// from being lost, since split drops trailing empty strings. Example: for "a\b" with
		// replace "/", the buffer is "STARTa/bEND/", and cutting 5 chars from the front and 4 from
		// the back leaves "a/b".
		String[] split = ("START" +str+"END").split(find);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < split.length; i++) {
			buffer.append(split[i]);
			buffer.append(replace);
		}
		
		return buffer.substring(5, buffer.length() - ("END" + replace).length());
	}
}
