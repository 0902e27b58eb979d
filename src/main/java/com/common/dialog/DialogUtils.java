/*
 * Declares DialogUtils, a public class with no members at all.
 */
package com.common.dialog;

public class DialogUtils {
}
