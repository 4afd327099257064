package cn.bingoogolapple.bgaindicator;

public final class R {
    public static final class attr {
        public static final int indicator_textColor = 0x7f0100b6;
        public static final int indicator_textSizeNormal = 0x7f0100b7;
        public static final int indicator_textSizeSelected = 0x7f0100b8;
        public static final int indicator_triangleHorizontalMargin = 0x7f0100b9;
        public static final int indicator_triangleColor = 0x7f0100ba;
        public static final int indicator_triangleHeight = 0x7f0100bb;
        public static final int indicator_hasDivider = 0x7f0100bc;
        public static final int indicator_dividerColor = 0x7f0100bd;
        public static final int indicator_dividerWidth = 0x7f0100be;
        public static final int indicator_dividerVerticalMargin = 0x7f0100bf;
    }
    public static final class id {
        public static final int tv_indicator_title = 0x7f0e0232;
    }
    public static final class layout {
        public static final int view_indicator = 0x7f04009f;
    }
    public static final class styleable {
        public static final int[] BGAIndicator = {
            0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 
            0x7f0100ba, 0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 
            0x7f0100be, 0x7f0100bf
        };
        public static final int BGAIndicator_indicator_textColor = 0;
        public static final int BGAIndicator_indicator_textSizeNormal = 1;
        public static final int BGAIndicator_indicator_textSizeSelected = 2;
        public static final int BGAIndicator_indicator_triangleHorizontalMargin = 3;
        public static final int BGAIndicator_indicator_triangleColor = 4;
        public static final int BGAIndicator_indicator_triangleHeight = 5;
        public static final int BGAIndicator_indicator_hasDivider = 6;
        public static final int BGAIndicator_indicator_dividerColor = 7;
        public static final int BGAIndicator_indicator_dividerWidth = 8;
        public static final int BGAIndicator_indicator_dividerVerticalMargin = 9;
    }
}
