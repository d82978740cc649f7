/*
 * File helpers on the app's private files dir and on zip streams: getDir and getFile only build
 * paths, while readText, unzip and delete read, write or remove files and whole trees.
 */
package com.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils {

	/** A folder under the app's files dir; it is not created here. */
	public static File getDir(Context context, String name) {
		return new File(context.getFilesDir(), name);
	}

	/** A file in the folder getDir names, with its parent folders made. */
	public static File getFile(Context context, String dir, String name) {
		File file = new File(getDir(context, dir), name);
		// The name may hold slashes, so the parent can lie deeper than the dir folder; mkdirs
		// makes every level.
		file.getParentFile().mkdirs();
		return file;
	}

	/** The file's text, or null when it is missing or unreadable. */
	public static String readText(File file) {
		if (!file.isFile()) return null;
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
	}

	/** Extracts every entry of the zip into dir, over what is there. */
	public static void unzip(InputStream in, File dir) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				// FileOutputStream truncates an existing file; files in dir that the archive lacks
				// stay in place.
				try (OutputStream os = new FileOutputStream(out)) {
					zip.transferTo(os);
				}
			}
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void delete(File file) {
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// File.delete fails on a folder that still has contents.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) delete(child);
		}
		file.delete();
	}
}
