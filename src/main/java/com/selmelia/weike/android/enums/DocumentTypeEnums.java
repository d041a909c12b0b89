/*
 * Defines five document types with fixed values 1 to 5. Static lookups turn a value into a large
 * icon, a small icon, a constant or a file extension, and turn a file name into a value through
 * those same extensions.
 */
package com.selmelia.weike.android.enums;

import com.selmelia.weike.android.R;

public enum DocumentTypeEnums
{

    DOC(1), XLS(2), PPT(3), PDF(4), TXT(5);
    
    private static String DOC_EXT = ".doc";
    private static String XLS_EXT = ".xls";
    private static String PPT_EXT = ".ppt";
    private static String PDF_EXT = ".pdf";
    private static String TXT_EXT = ".txt";

    private int value;
    
    DocumentTypeEnums(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public static int getTypeImage(int value)
    {
        // Unknown values, such as 0, get the spreadsheet icon, while valueOf and getTypeExt fall
        // back to DOC.
        int icon = R.drawable.icon_xls;
        switch (value) 
        {
        case 1: icon = R.drawable.icon_doc;break;
        case 2: icon = R.drawable.icon_xls;break;
        case 3: icon = R.drawable.icon_ppt;break;
        case 4: icon = R.drawable.icon_pdf;break; 
        case 5: icon = R.drawable.icon_txt;break; 
        }
        return icon;
    }
    
    public static int getTypeSmallImage(int value)
    {
        // Uses the same fallback as getTypeImage: unknown values get the small spreadsheet icon.
        int icon = R.drawable.icon_xls_s;
        switch (value) 
        {
        case 1: icon = R.drawable.icon_doc_s;break;
        case 2: icon = R.drawable.icon_xls_s;break;
        case 3: icon = R.drawable.icon_ppt_s;break;
        case 4: icon = R.drawable.icon_pdf_s;break; 
        case 5: icon = R.drawable.icon_txt_s;break; 
        }
        return icon;
    }
    
    /**
     * Overloads the generated valueOf(String); any value outside 1 to 5 gives DOC.
     */
    public static DocumentTypeEnums valueOf(int value)
    {
        DocumentTypeEnums type = DOC;
        switch (value) 
        {
        case 1: type = DOC;break;
        case 2: type = XLS;break;
        case 3: type = PPT;break;
        case 4: type = PDF;break; 
        case 5: type = TXT;break; 
        }
        return type;
    }
    
    public static String getTypeExt(int value)
    {
        String ext = DOC_EXT;
        switch (value) 
        {
        case 1: ext = DOC_EXT;break;
        case 2: ext = XLS_EXT;break;
        case 3: ext = PPT_EXT;break;
        case 4: ext = PDF_EXT;break; 
        case 5: ext = TXT_EXT;break; 
        }
        return ext;
    }

    /**
     * The value whose extension ends the file name, with or without a trailing "x": "a.txt" gives
     * TXT, "a.XLSX" gives XLS. Other names give DOC, as valueOf does.
     */
    public static int getTypeByName(String fileName)
    {
        // fileName must be non-null, and lower-casing it makes the extension match
        // case-insensitive.
        String name = fileName.toLowerCase();
        // Types are tried in declaration order and the first matching extension wins. For example,
        // "b.pptx" matches ".ppt" plus "x" and returns 3.
        for (DocumentTypeEnums type : values())
        {
            String ext = getTypeExt(type.value);
            if (name.endsWith(ext) || name.endsWith(ext + "x")) return type.value;
        }
        return DOC.value;
    }
}
