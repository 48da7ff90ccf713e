/*
 * Loads a class from a jar under the install path, writing optimized output to a module folder
 * under the private path, and makes an instance of it. The loader's parent is the app's class
 * loader, so classes the app already has resolve to the app's copies. Each call makes a new
 * loader, so two loads of one jar give distinct classes.
 */
package me.pplay.base.dynamicload;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import dalvik.system.DexClassLoader;

/** Loads a plug-in jar's main class with Android's DexClassLoader. */
public class DexJarLoaderEx {
	private final Context mContext;
	private final String mInstallPath;
	private final String mPrivatePath;
	private final String mModule;

	public DexJarLoaderEx(Context context, String installPath, String privatePath, String module) {
		mContext = context;
		mInstallPath = installPath;
		mPrivatePath = privatePath;
		mModule = module;
	}

	/**
	 * Answers mClass, mImpl (an instance of mainClass), jarName and jarVer (the jar's time, a
	 * Long); null when the jar is missing or the class cannot be made.
	 */
	public HashMap<String, Object> load(String jar, String mainClass) {
		// The path is built by plain concatenation, so the install path must end with a separator.
		File jarFile = new File(mInstallPath + jar);
		if (!jarFile.isFile()) {
			return null;
		}
		try {
			File optimized = new File(mPrivatePath, mModule == null ? "" : mModule);
			optimized.mkdirs();
			DexClassLoader loader = new DexClassLoader(jarFile.getPath(), optimized.getPath(), null,
					mContext.getClassLoader());
			Class<?> cls = loader.loadClass(mainClass);
			HashMap<String, Object> maps = new HashMap<String, Object>();
			maps.put("mClass", cls);
			// Needs an accessible no-argument constructor; any error, even a linkage Throwable, is
			// logged and answers null.
			maps.put("mImpl", cls.getDeclaredConstructor().newInstance());
			maps.put("jarName", jar);
			// The jar's modification time in milliseconds; File.lastModified answers 0 when it
			// cannot be read.
			maps.put("jarVer", Long.valueOf(jarFile.lastModified()));
			return maps;
		} catch (Throwable e) {
			Log.e("DexJarLoaderEx", "cannot load " + mainClass + " from " + jar + ": " + e);
			return null;
		}
	}
}
