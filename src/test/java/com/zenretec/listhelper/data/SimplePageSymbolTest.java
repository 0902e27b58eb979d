/*
 * Checks SimplePageSymbol.isEndData: (1, 3) is not the end, (3, 3) is, and (7, 5), where the first
 * number passes the second, also counts as the end.
 */
package com.zenretec.listhelper.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimplePageSymbolTest {

    @Test
    public void lastPageEndsTheListAndAPageBeyondMaxCountsAsTheEnd() {
        assertFalse(new SimplePageSymbol(1, 3).isEndData());
        assertTrue(new SimplePageSymbol(3, 3).isEndData());
        assertTrue(new SimplePageSymbol(7, 5).isEndData());
    }
}
