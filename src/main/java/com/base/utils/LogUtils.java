/*
 * Declares the LogUtils class, which has no members.
 */
package com.base.utils;

public class LogUtils {
}
