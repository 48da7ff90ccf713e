/*
 * Test helper that packs path and content pairs into a temporary APK-shaped zip, loads it as the
 * only assets through AssetManager.Builder, and starts the activity. The assets are kept in a
 * static, so each start replaces them for every instance, and getAssets answers null before the
 * first start.
 */
package com.lanrito.games;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.lanrito.games.common.activity.F2FGameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;

/** The launcher activity with other assets than the shipped ones: pairs of asset path and content. */
public class AssetsActivity extends F2FGameActivity {
	private static AssetManager sAssets;

	@Override
	public AssetManager getAssets() {
		return sAssets;
	}

	public static AssetsActivity start(String... pPathsAndContents) throws Exception {
		File zip = File.createTempFile("assets", ".apk");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Arguments come in pairs; an odd count throws ArrayIndexOutOfBoundsException when the
		// missing content is read.
		for (int i = 0; i < pPathsAndContents.length; i += 2) {
			out.putNextEntry(new ZipEntry("assets/" + pPathsAndContents[i]));
			out.write(pPathsAndContents[i + 1].getBytes("UTF-8"));
		}
		out.close();
		sAssets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(zip.getPath())).build();
		return Robolectric.buildActivity(AssetsActivity.class).setup().get();
	}
}
