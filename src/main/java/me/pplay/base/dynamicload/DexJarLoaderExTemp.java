/*
 * Loads a plugin jar through DexJarLoaderEx, checks the two payment jars with a native routine,
 * and then forwards commands to the plugin's main object by reflection. loadPlugin must run first:
 * it fills mClass and mImpl, which getJarver and both platEx overloads use, and onDestroy clears
 * them again. The check copies classes.dex out of the jar into the app's files directory, reads
 * the start of the me/pplay/res/jar entry, hands both to CoreJni.authentication and then deletes
 * the copy.
 */
package me.pplay.base.dynamicload;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import me.pplay.free.dynamicload.ClassLoadNotify;
import me.pplay.playpay.core.CoreJni;

public class DexJarLoaderExTemp {
	public Class<?> mClass;
	public Object mImpl;
	public String jarName;
	public long jarVer;
	public Context context;
	public boolean loadPluginsReuslt;

	public static final int RESULT_SUCC = 0;
	public static final int RESULT_FAILED = 1;
	public static final int INVALID_CODE = 2;

	private static final String ROM_PLUGIN_STORAGE_PATH = "PPLAY.plugins";
	private static final String SD_PLUGIN_STORAGE_PATH = "PPLAY/plugins/";
	private static final String JAR_PATH = "me/pplay/res/jar";
	private static final String CLASS_PATH = "classes.dex";
	/**
	 * State for authenticationJar: whether the native library has loaded, and the stored verdict
	 * returned whenever mAuthenticationJar is true.
	 */
	private boolean mAuthenticationJar = false;
	private boolean mAuthenticationJarResult = false;
	private boolean mPaySoIsLoad = false;
	public DexJarLoaderExTemp() {
	}

	/**
	 * Returns the native verdict for the jar at jarPath, or false if no classes.dex entry was
	 * copied or the native call threw an Exception. Opening the jar or copying an entry can throw
	 * to the caller.
	 */
	private boolean authenticationJar(Context context, String jarPath )throws Exception {
		String outfileName = null;
		if(mAuthenticationJar == false){
			// A failed load is only logged and mPaySoIsLoad stays false, so the next call tries
			// again.
			if(mPaySoIsLoad == false){
				try {
					System.loadLibrary("playPaySo");
					mPaySoIsLoad = true;
				} catch (UnsatisfiedLinkError e) {
					e.printStackTrace();
				}
			}
			boolean result = false;
			ZipFile zfile = new ZipFile(jarPath);
			Enumeration<? extends ZipEntry> zList = zfile.entries();
			boolean dexOK = false;
			boolean bufOK = false;
			ZipEntry zipEntry = null;
			// Filled from the first bytes of the me/pplay/res/jar entry; one read may return fewer
			// than 64, leaving the rest unchanged.
			byte[] buf = new byte[64];
			while (zList.hasMoreElements()) {
				zipEntry = (ZipEntry) zList.nextElement();
				String szName = zipEntry.getName();
				if (zipEntry.isDirectory() == true) {
					continue;
				}

				if (szName.equals(JAR_PATH)) {
					if (bufOK == false) {
						InputStream is = new BufferedInputStream(zfile.getInputStream(zipEntry));
						is.read(buf,0,64);//读取buf
						is.close();
						if (dexOK==true){
							break;
						}
						continue;
					}
				}else if (szName.equals(CLASS_PATH)) {
					if (dexOK == false) {
						InputStream is = new BufferedInputStream(zfile.getInputStream(zipEntry));
						//--地址: the app's own storage, where no other app can swap the dex before it is checked
						String outPathString = context.getFilesDir().getPath() + "/PPLAY";
						outfileName = outPathString + File.separator + szName;
						File file = new File(outfileName);
						// Removing an earlier copy keeps bytes from a previous run out of the
						// check.
						if (file.exists()) {
							file.delete();
						}
						if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						file.createNewFile();
						FileOutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[1024];
							int len = 0;
							while ((len = is.read(buffer)) != -1) {
								out.write(buffer, 0, len);
								out.flush();
							}
						} finally {
							is.close();
							out.close();
						}
						if (bufOK==true){
							break;
						}
					}
				}
			}
			zfile.close();

			// outfileName is set just when a classes.dex entry was copied; otherwise result stays
			// false.
			if(outfileName != null && !outfileName.equals("")){
				File file = new File(outfileName);
				if(file.exists()){
					try {
						result = CoreJni.authentication(outfileName,buf);
						// The copy is deleted after the native call returns normally; if it
						// throws, the file remains.
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			mAuthenticationJarResult = result;
			return result;
		}
		return mAuthenticationJarResult;
	}

	/**
	 * Returns true when DexJarLoaderEx produced a map and, for me.pplay.playpay.jar or
	 * me.pplay.playvip.jar, the dex check passed.
	 */
	public final boolean loadPlugin(Context context, String jar,String mainClass, String module ){
		String installPath;
		String privatePath;
		this.context = context;
		boolean flag = false;
		// With external storage mounted, the jar is read from PPLAY/plugins/ there and the private
		// path is the app's PPLAY.plugins directory; otherwise both paths are that directory.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			installPath = Environment.getExternalStorageDirectory() + "/" + SD_PLUGIN_STORAGE_PATH;
			privatePath = context.getDir(ROM_PLUGIN_STORAGE_PATH, 0).getAbsolutePath() + "/";
		}else{
			installPath = context.getDir(ROM_PLUGIN_STORAGE_PATH, 0).getAbsolutePath() + "/";
			privatePath = installPath;
		}

		final DexJarLoaderEx jarloader =new DexJarLoaderEx(context, installPath, privatePath, module);
		final HashMap<String,Object> maps = jarloader.load(jar, mainClass);
		// The check runs after load, on installPath + jar; a failure returns false before the
		// fields below are set, so they keep any earlier values.
		if(jar.equals("me.pplay.playpay.jar") || jar.equals("me.pplay.playvip.jar")){
			try {
				if(authenticationJar(context, installPath + jar)){
				}else{
					System.out.println("authenticationJar failed.");
					return flag;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return flag;
			}
		}
		if(maps!= null){
			this.mClass=(Class<?>) maps.get("mClass");
			this.mImpl=maps.get("mImpl");
			this.jarName=(String) maps.get("jarName");
			this.jarVer=(Long) maps.get("jarVer");
			this.loadPluginsReuslt=true;
			// Passes the plugin its own name and version.
			getJarver(this.jarName,this.jarVer);
		}else{
			this.loadPluginsReuslt=false;
		}

		flag=this.loadPluginsReuslt;
		return flag;
	}

	/**
	 * Errors from lookup or invocation are printed and ignored.
	 */
	private final void getJarver(String jarName, long jarVer) {
		Method method = null;
		try {
			method = mClass.getMethod("getJarver", String.class, long.class);
			method.invoke(mImpl,jarName,jarVer);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the method up on every call; returns the plugin's result, or null when lookup or
	 * invocation fails, including after onDestroy.
	 */
	public final Object platEx(int command, HashMap<String, Object> params){
		Method method = null;
		Object result=null;
		try {
			method = mClass.getMethod("platEx", int.class, HashMap.class );
			result=method.invoke(mImpl, command, params);	//mImpl为null为处理异常
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public final Object platEx(int command, HashMap<String, Object> params,ClassLoadNotify notify){
		Method method = null;
		Object result=null;
		try {
			method = mClass.getMethod("platEx", int.class,HashMap.class,ClassLoadNotify.class);
			result=method.invoke(mImpl, command,params,notify);
		} catch (final Exception e) {
			// The callback gets a null name, version 1, no class and the message as result, while
			// the method itself returns null.
			if(notify != null) {
				notify.result(null, 1, null, "platEx exception");
			}
			e.printStackTrace();
		}
		return result;
	}

	public void onDestroy() {
		this.mClass=null;
		this.mImpl=null;
		this.jarName=null;
		// Every plugin field is reset, so later platEx calls fail inside their catch and return
		// null.
		this.jarVer=-1;
		this.context=null;
		this.loadPluginsReuslt=false;
	}

}
