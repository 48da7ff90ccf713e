/*
 * Declares the native dex check taking a file path and byte buffer.
 */
package me.pplay.playpay.core;

public class CoreJni {
    public native static boolean authentication(String dexPath, byte[] buf);
}
