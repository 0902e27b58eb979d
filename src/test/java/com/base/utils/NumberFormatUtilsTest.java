/*
 * Checks NumberFormatUtils on padding and rounding of decimals and on string-to-int parsing that
 * falls back to 0.
 */
package com.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberFormatUtilsTest {

    @Test
    public void decimalsArePaddedToTheMinimumAndCutAtTheMaximum() {
        assertEquals("3.10", NumberFormatUtils.setDecimalNumber(3.1f, 2, 4));
        // The fifth decimal is 5 followed by 6, so the fourth rounds up from 4 to 5 instead of
        // being dropped.
        assertEquals("3.1235", NumberFormatUtils.setDecimalNumber(3.123456f, 2, 4));
        // A minimum above the maximum raises the maximum.
        assertEquals("1.500", NumberFormatUtils.setDecimalNumber(1.5f, 3, 1));
    }

    @Test
    public void optionalDecimalsAreKeptWhenTheMinimumIsZero() {
        // The coupon list and the player's net speed ask for 0 to 2 decimals.
        assertEquals("2.5", NumberFormatUtils.setDecimalNumber(2.5f, 0, 2));
        assertEquals("20", NumberFormatUtils.setDecimalNumber(20f, 0, 2));
    }

    @Test
    public void digitsBeyondTheIntRangeGiveZeroLikeOtherUnreadableText() {
        assertEquals(123, NumberFormatUtils.string2Integer("123"));
        // 9999999999 is above Integer.MAX_VALUE (2147483647), so the parse gives 0 rather than a
        // wrapped or clamped value.
        assertEquals(0, NumberFormatUtils.string2Integer("9999999999"));
    }
}
