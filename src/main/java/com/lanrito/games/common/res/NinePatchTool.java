/*
 * Decodes a stream into a bitmap and turns the null that BitmapFactory answers for undecodable
 * data into an IOException, so callers have one failure path.
 */
package com.lanrito.games.common.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class NinePatchTool {
	public static Bitmap decodeFromStream(InputStream pInputStream) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(pInputStream);
		if (bitmap == null) {
			throw new IOException("not a picture");
		}
		return bitmap;
	}
}
