/*
 * Contract for querying and toggling a view's reader state and setting its text-size offset.
 */
package com.belnenex.browser.reader;

public interface ReaderViewDelegate {
    boolean isReaderState();

    void setReaderState(boolean readerState);

    void setReaderTextSizeOffset(int size);
}
