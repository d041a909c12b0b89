/*
 * Checks DocumentTypeEnums' lookups by integer value: values 1 to 5 map, in declaration order, to
 * the doc, xls, ppt, pdf and txt icons, small icons, extensions and constants.
 */
package com.selmelia.weike.android.enums;

import static com.selmelia.weike.android.R.drawable.*;
import static com.selmelia.weike.android.enums.DocumentTypeEnums.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DocumentTypeEnumsTest {

    @Test
    public void valuesOneToFiveGiveTheirIconsExtensionsAndTypes() {
        int[] icons = {icon_doc, icon_xls, icon_ppt, icon_pdf, icon_txt};
        int[] small = {icon_doc_s, icon_xls_s, icon_ppt_s, icon_pdf_s, icon_txt_s};
        String[] exts = {".doc", ".xls", ".ppt", ".pdf", ".txt"};
        // The index v - 1 is used because the values start at 1, while the arrays and values()
        // start at 0.
        for (int v = 1; v <= 5; v++) {
            assertEquals(icons[v - 1], getTypeImage(v));
            assertEquals(small[v - 1], getTypeSmallImage(v));
            assertEquals(exts[v - 1], getTypeExt(v));
            assertEquals(values()[v - 1], DocumentTypeEnums.valueOf(v));
        }
    }

    @Test
    public void unknownValueGivesXlsIconsButDocTypeAndExtension() {
        // For an unknown value such as 9 the lookups disagree: both icon getters fall back to xls,
        // while valueOf and getTypeExt fall back to DOC.
        assertEquals(icon_xls, getTypeImage(9));
        assertEquals(icon_xls_s, getTypeSmallImage(9));
        assertEquals(DOC, DocumentTypeEnums.valueOf(9));
        assertEquals(".doc", getTypeExt(9));
    }
}
