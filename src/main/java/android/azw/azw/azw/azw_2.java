package android.azw.azw.azw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.json.JSONObject;

/**
 * Decoding helpers for the SDK's images and JSON.
 */
public final class azw_2 {

	public static final class azw_3 {

		/** The image at path, scaled to w x h when both are above 0; null when missing. */
		public static Bitmap a(String path, int w, int h) {
			if (path == null || !new File(path).isFile()) return null;
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null && w > 0 && h > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			}
			return bitmap;
		}

		/** The JSON object in text, or null when text is null or not a JSON object. */
		public static JSONObject b(String text) {
			if (text == null) return null;
			try {
				return new JSONObject(text);
			} catch (Exception e) {
				return null;
			}
		}

		/** A compiled nine-patch image as it is, so that its chunk is kept; null when missing. */
		public static Bitmap c(String path) {
			return a(path, -1, -1);
		}
	}
}
