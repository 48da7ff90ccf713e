/*
 * Callback a plugin call reports to with the jar's name, version, class and result.
 */
package me.pplay.free.dynamicload;

public interface ClassLoadNotify {
	public void result(String jarName, long jarVer, Class<?> jarClass,Object result);
}
