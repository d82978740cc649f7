/*
 * Static helpers that turn a file path into a Bitmap, or text into a JSONObject, and return null
 * instead of throwing when the input is missing or malformed.
 */
package com.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.json.JSONObject;

/**
 * Decoding helpers for the SDK's images and JSON.
 */
public final class DecodeUtils {

	/** The image at path, scaled to width x height when both are above 0; null when missing. */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		if (path == null || !new File(path).isFile()) return null;
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Decoding yields null for a file that is not an image; scaling is skipped then, and also
		// when either size is 0 or less.
		if (bitmap != null && width > 0 && height > 0) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}

	/** The JSON object in text, or null when text is null or not a JSON object. */
	public static JSONObject parseJson(String text) {
		if (text == null) return null;
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** A compiled nine-patch image as it is, so that its chunk is kept; null when missing. */
	public static Bitmap decodeNinePatch(String path) {
		// Sizes of -1 fail the check in decodeBitmap, so the image comes back unscaled.
		return decodeBitmap(path, -1, -1);
	}
}
