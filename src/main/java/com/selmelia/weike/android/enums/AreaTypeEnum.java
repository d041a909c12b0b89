/*
 * Lists five areas, and each constant overrides three abstract methods to give a fixed int value,
 * a lowercase code and a display name taken from private string constants. getAreaType turns a
 * code back into a constant.
 */
package com.selmelia.weike.android.enums;

public enum AreaTypeEnum
{
    /**
     * Values 0 to 4 follow declaration order but are returned as literals, so reordering the
     * constants keeps each value.
     */
    WEIKE
    {
        
        @Override
        public int getValue()
        {
            return 0;
        }
        
        @Override
        public String getCode()
        {
            return WEIKE_CODE;
        }
        
        @Override
        public String getNameValue()
        {
            return WEIKE_NAMW;
        }
    },
    UCAN
    {
        
        @Override
        public int getValue()
        {
            return 1;
        }
        
        @Override
        public String getCode()
        {
            return UCAN_CODE;
        }
        
        @Override
        public String getNameValue()
        {
            return UCAN_NAMW;
        }
    },
    BINJIANG
    {
        
        @Override
        public int getValue()
        {
            return 2;
        }
        
        @Override
        public String getCode()
        {
            return BINJIANG_CODE;
        }
        
        @Override
        public String getNameValue()
        {
            return BINJIANG_NAME;
        }
    },
    XINGHUA
    {
        
        @Override
        public int getValue()
        {
            return 3;
        }
        
        @Override
        public String getCode()
        {
            return XINGHUA_CODE;
        }
        
        @Override
        public String getNameValue()
        {
            return XINGHUA_NAME;
        }
    },
    JILIN
    {
        
        @Override
        public int getValue()
        {
            return 4;
        }
        
        @Override
        public String getCode()
        {
            return JILIN_CODE;
        }
        
        @Override
        public String getNameValue()
        {
            return JILIN_NAME;
        }
    };
    
    private final static String WEIKE_CODE = "weike";
    
    private final static String WEIKE_NAMW = "微课掌上通";
    
    private final static String UCAN_CODE = "ucan";
    
    private final static String UCAN_NAMW = "优肯教育通";
    
    private final static String BINJIANG_CODE = "binjiang";
    
    private final static String BINJIANG_NAME = "滨江教育";
    
    private final static String XINGHUA_CODE = "xinghua";
    
    private final static String XINGHUA_NAME = "兴华人";
    
    private final static String JILIN_CODE = "jilin";
    
    private final static String JILIN_NAME = "吉林教育";
    
    /**
     * Each constant must supply all three methods, and getAreaType relies only on getCode.
     */
    public abstract int getValue();
    
    public abstract String getCode();
    
    public abstract String getNameValue();
    
    /**
     * Compares code against each constant in turn with a case-sensitive equals. An unknown code, a
     * differently cased one such as "UCAN", or null all fall back to WEIKE, so callers never get
     * null.
     */
    public static AreaTypeEnum getAreaType(String code)
    {
        if (WEIKE.getCode().equals(code))
        {
            return WEIKE;
        }
        else if (UCAN.getCode().equals(code))
        {
            return UCAN;
        }
        else if (BINJIANG.getCode().equals(code))
        {
            return BINJIANG;
        }
        else if (XINGHUA.getCode().equals(code))
        {
            return XINGHUA;
        }
        else if (JILIN.getCode().equals(code))
        {
            return JILIN;
        }
        return WEIKE;
    }
}
