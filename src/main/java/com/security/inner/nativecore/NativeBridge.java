/*
 * Declares native entry points backed by a library that the static initializer loads on first use
 * of the class, so calling any of them requires that library to be present.
 */
package com.security.inner.nativecore;

public class NativeBridge {
	static {
		// load dx-captcha dynamic library
		System.loadLibrary("DXCaptcha-1.7.2");
	}
	public static native void v(int id,Object... args);
	public static native boolean z(int id,Object... args);
	public static native byte b(int id,Object... args);
	public static native short s(int id,Object... args);
	public static native char c(int id,Object... args);
	public static native int i(int id,Object... args);
	public static native long j(int id,Object... args);
	public static native float  f(int id,Object... args);
	public static native double d(int id,Object... args);
	public static native Object l(int id,Object... args);
	public static native boolean add(Object... args);
}
