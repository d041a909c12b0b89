/*
 * Checks that NoContinueClick.isFastDoubleClick returns false on a first call and true on an
 * immediate second call. After a one-second sleep it returns false again.
 */
package com.selmelia.weike.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoContinueClickTest {

    @Test
    public void aSecondCallWithinOneSecondIsADoubleClick() throws InterruptedException {
        assertFalse(NoContinueClick.isFastDoubleClick());
        assertTrue(NoContinueClick.isFastDoubleClick());
        Thread.sleep(1000);
        assertFalse(NoContinueClick.isFastDoubleClick());
    }
}
