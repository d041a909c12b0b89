package com.selmelia.android.lib;

public final class R {

    public static final class string {
        public static final int app_name = 2131230865;
        public static final int gravity_center = 2131231049;
        public static final int gravity_left = 2131231050;
        public static final int gravity_right = 2131231051;
    }

    public static final class styleable {
        public static final int PercentageRing_circleBackground = 1;
        public static final int PercentageRing_pTextColor = 5;
        public static final int PercentageRing_pTextSize = 4;
        public static final int PercentageRing_radius = 0;
        public static final int PercentageRing_ringColor = 3;
        public static final int PercentageRing_ringWidth = 2;
        public static final int TagFlowLayout_auto_select_effect = 0;
        public static final int TagFlowLayout_gravity = 2;
        public static final int TagFlowLayout_max_select = 1;
        public static final int wheelview_dividerColor = 4;
        public static final int wheelview_lineSpacingMultiplier = 5;
        public static final int wheelview_textColorCenter = 3;
        public static final int wheelview_textColorOut = 2;
        public static final int wheelview_textSize = 1;
        public static final int wheelview_wheelGravity = 0;
        public static final int[] PercentageRing = {2130772245, 2130772246, 2130772247, 2130772248, 2130772249, 2130772250};
        public static final int[] TagFlowLayout = {2130772378, 2130772379, 2130772380};
        public static final int[] wheelview = {2130772417, 2130772418, 2130772419, 2130772420, 2130772421, 2130772422};
    }

    public static final class attr {
        public static final int auto_select_effect = 2130772378;
        public static final int circleBackground = 2130772246;
        public static final int dividerColor = 2130772421;
        public static final int gravity = 2130772380;
        public static final int lineSpacingMultiplier = 2130772422;
        public static final int max_select = 2130772379;
        public static final int pTextColor = 2130772250;
        public static final int pTextSize = 2130772249;
        public static final int radius = 2130772245;
        public static final int ringColor = 2130772248;
        public static final int ringWidth = 2130772247;
        public static final int textColorCenter = 2130772420;
        public static final int textColorOut = 2130772419;
        public static final int textSize = 2130772418;
        public static final int wheelGravity = 2130772417;
    }

    public static final class dimen {
        public static final int pickerview_topbar_btn_textsize = 2131361975;
        public static final int pickerview_topbar_height = 2131361976;
        public static final int pickerview_topbar_paddingleft = 2131361977;
        public static final int pickerview_topbar_paddingright = 2131361978;
        public static final int pickerview_topbar_title_textsize = 2131361979;
        public static final int att_cal_row_height = 2131361882;
        public static final int att_cal_text = 2131361883;
        public static final int pickerview_textsize = 2131361974;
        public static final int wheelview_center_offset = 2131361986;
    }

    public static final class bool {
        public static final int pickerview_customTextSize = 2131296264;
    }

    public static final class id {
        public static final int center = 2131689527;
        public static final int left = 2131689532;
        public static final int right = 2131689533;
    }

    public static final class color {
        public static final int bgColor_overlay = 2131623953;
        public static final int pickerview_bg_topbar = 2131624430;
        public static final int pickerview_timebtn_nor = 2131624431;
        public static final int pickerview_timebtn_pre = 2131624432;
        public static final int pickerview_topbar_title = 2131624433;
        public static final int pickerview_wheelview_textcolor_center = 2131624434;
        public static final int pickerview_wheelview_textcolor_divider = 2131624435;
        public static final int pickerview_wheelview_textcolor_out = 2131624436;
    }
}
