/*
 * An empty class with no members or behavior.
 */
package com.zenretec.listhelper;

public class test {}
