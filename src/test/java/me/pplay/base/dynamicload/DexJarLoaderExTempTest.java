/*
 * Robolectric tests fix how DexJarLoaderExTemp behaves when no plugin can be used. loadPlugin
 * answers false both for a jar that is absent and for a pay jar written to external storage.
 * platEx answers null and reports the failure to a ClassLoadNotify, and onDestroy drops mImpl and
 * resets jarVer to -1. Each test builds its own loader, so no state passes between them.
 */
package me.pplay.base.dynamicload;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.pplay.free.dynamicload.ClassLoadNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DexJarLoaderExTempTest {
	/**
	 * The Robolectric application supplies the getFilesDir folder that the second test inspects.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aMissingJarDoesNotLoad() {
		DexJarLoaderExTemp loader = new DexJarLoaderExTemp();
		assertFalse(loader.loadPlugin(context, "me.pplay.other.jar", "me.pplay.Main", "other"));
		// The field must stay false as well, not only the returned value.
		assertFalse(loader.loadPluginsReuslt);
	}

	@Test
	public void thePayJarIsAuthenticatedAndRefused() throws Exception {
		// installed on the external storage, the dex is still extracted into the app's own files
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File jar = new File(Environment.getExternalStorageDirectory(), "PPLAY/plugins/me.pplay.playpay.jar");
		jar.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new ZipEntry("classes.dex"));
		// classes.dex holds only the eight-byte dex magic and no body, so it cannot load as real
		// code.
		out.write(new byte[] { 'd', 'e', 'x', '\n', '0', '3', '5', 0 });
		out.putNextEntry(new ZipEntry("me/pplay/res/jar"));
		out.write(new byte[64]);
		out.close();
		DexJarLoaderExTemp loader = new DexJarLoaderExTemp();
		assertFalse(loader.loadPlugin(context, "me.pplay.playpay.jar", "me.pplay.playpay.Main", "playpay"));
		// The PPLAY folder is made under the app's own files, but no classes.dex may be left in it
		// once the jar is refused.
		assertTrue(new File(context.getFilesDir(), "PPLAY").isDirectory());
		assertFalse(new File(context.getFilesDir(), "PPLAY/classes.dex").exists());
	}

	@Test
	public void platExWithNothingLoadedAnswersNullAndNotifiesTheFailure() {
		DexJarLoaderExTemp loader = new DexJarLoaderExTemp();
		assertNull(loader.platEx(1, new HashMap<String, Object>()));
		final ArrayList<Object> results = new ArrayList<Object>();
		assertNull(loader.platEx(1, new HashMap<String, Object>(), new ClassLoadNotify() {
			public void result(String jarName, long jarVer, Class<?> jarClass, Object result) {
				results.add(jarName + " " + jarVer + " " + jarClass + " " + result);
			}
		}));
		// The listener is called exactly once, with a null name and class, version 1 and the text
		// "platEx exception"; toString wraps that single entry in brackets.
		assertEquals("[null 1 null platEx exception]", results.toString());
		// mImpl is set by hand so that onDestroy has something to clear.
		loader.mImpl = new Object();
		loader.onDestroy();
		assertNull(loader.mImpl);
		assertEquals(-1, loader.jarVer);
	}
}
