/*
 * Shared constants: two consecutive message codes for entering and leaving reader state, plus
 * text-size bounds and a default size offset.
 */
package com.belnenex.browser.reader;

public class ReaderConstants {

    public static final int MSG_ENTER_READER_STATE = 0x3E9;

    public static final int MSG_EXIT_READER_STATE = 0x3EA;

    public static final int MIX_TEXT_SIZE = 12;
    public static final int MAX_TEXT_SIZE_OFFSET = 24;
    public static final int DEFAULT_TEXT_SIZE_OFFSET = 6;

}
