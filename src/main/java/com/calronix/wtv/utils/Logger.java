/*
 * Static verbose, error and debug entry points, keyed by a class or a tag and some taking a
 * Throwable, so that call sites compile and run without producing output.
 */
package com.calronix.wtv.utils;

// Logging is disabled; all methods are no-ops.
public class Logger {
	
	public static void v(Class<?> cls, String message) {
	}
	
	public static void e(Class<?> cls, String message) {
	}
	
	public static void e(String tag, String message) {
	}
	
	public static void e(Class<?> cls, String msg, Throwable tr) {
	}
	
	public static void e(String tag, String msg, Throwable tr) {
	}
	
	public static void e(Class<?> cls, String tag, String msg) {
	}
	public static void d(Class<?> cls, String message) {
	}
	
	public static void d(String tag, String message) {
	}
	
	public static void d(Class<?> cls, String tag, String message) {
	}
}
