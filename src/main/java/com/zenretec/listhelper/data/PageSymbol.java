/*
 * Abstract page marker that DataResponse.hasMore asks whether the last page was reached.
 */
package com.zenretec.listhelper.data;

public abstract class PageSymbol {
    public abstract boolean isEndData();
}
