/*
 * A DataResponse carrying a List, empty when null or zero-size, whose setPage records the page
 * position as a SimplePageSymbol.
 */
package com.zenretec.listhelper.data;

import java.util.List;

public class ListDataResponse extends DataResponse<List> {

    @Override
    public boolean isEmpty() {
        return data == null || data.size() == 0;
    }

    public void setPage(int curr, int max) {
        setDataMark(new SimplePageSymbol(curr, max));
    }
}
