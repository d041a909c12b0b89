/*
 * Checks that getAreaType maps each lower-case area code to the enum constant at the same
 * declaration index, and falls back to WEIKE for anything else.
 */
package com.selmelia.weike.android.enums;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AreaTypeEnumTest {

    @Test
    public void getAreaTypeMapsEveryCodeAndFallsBackToWeike() {
        String[] codes = {"weike", "ucan", "binjiang", "xinghua", "jilin"};
        AreaTypeEnum[] types = AreaTypeEnum.values();
        for (int i = 0; i < codes.length; i++) {
            assertSame(types[i], AreaTypeEnum.getAreaType(codes[i]));
        }
        // Matching is case-sensitive: upper-case UCAN falls back to WEIKE, and so does null.
        assertSame(AreaTypeEnum.WEIKE, AreaTypeEnum.getAreaType("UCAN"));
        assertSame(AreaTypeEnum.WEIKE, AreaTypeEnum.getAreaType(null));
    }
}
