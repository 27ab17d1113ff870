package com.zhy.library.view;

public final class R {
    public static final class attr {
        public static final int progress_reached_bar_height = 2130771970;
        public static final int progress_reached_color = 2130771969;
        public static final int progress_text_color = 2130771973;
        public static final int progress_text_offset = 2130771974;
        public static final int progress_text_size = 2130771972;
        public static final int progress_text_visibility = 2130771975;
        public static final int progress_unreached_bar_height = 2130771971;
        public static final int progress_unreached_color = 2130771968;
        public static final int radius1 = 2130771976;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837652;
        public static final int style_01 = 2130838041;
        public static final int style_02 = 2130838042;
        public static final int style_03 = 2130838043;
        public static final int style_04 = 2130838044;
    }
    public static final class id {
        public static final int action_settings = 2131231622;
        public static final int invisible = 2131230730;
        public static final int visible = 2131230731;
    }
    public static final class menu {
        public static final int main = 2131558424;
    }
    public static final class string {
        public static final int action_settings = 2131099649;
        public static final int app_name = 2131099648;
        public static final int hello_world = 2131099650;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
    public static final class styleable {
        /** Attributes that can be used with a HorizontalProgressBarWithNumber.
         */
        public static final int[] HorizontalProgressBarWithNumber = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
		};
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_reached_bar_height}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_reached_bar_height = 2;
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_reached_color}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_reached_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_text_color}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_text_color = 5;
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_text_offset}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_text_offset = 6;
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_text_size}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_text_size = 4;
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_text_visibility}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_text_visibility = 7;
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_unreached_bar_height}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_unreached_bar_height = 3;
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#progress_unreached_color}
          attribute's value can be found in the {@link #HorizontalProgressBarWithNumber} array.
        */
        public static final int HorizontalProgressBarWithNumber_progress_unreached_color = 0;
        /** Attributes that can be used with a RoundProgressBarWidthNumber.
         */
        public static final int[] RoundProgressBarWidthNumber = {
			0x7f010008
		};
        /**
          <p>This symbol is the offset where the {@link com.zhy.library.view.R.attr#radius1}
          attribute's value can be found in the {@link #RoundProgressBarWidthNumber} array.
        */
        public static final int RoundProgressBarWidthNumber_radius1 = 0;
    };
}
