package com.example.animatedexpandablelistview;

public final class R {
	public static final class drawable {
		public static final int ic_launcher=0x7f0200bd;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f080016;
		public static final int activity_vertical_margin=0x7f08004a;
	}
	public static final class id {
		public static final int textHint=0x7f0d020a;
		public static final int textTitle=0x7f0d0208;
	}
	public static final class layout {
		public static final int activity_main=0x7f030028;
		public static final int group_item=0x7f030089;
		public static final int list_item=0x7f03008d;
	}
	public static final class string {
		public static final int action_settings=0x7f070195;
		public static final int app_name=0x7f070031;
		public static final int hello_world=0x7f0701a0;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f09000a;
		public static final int AppTheme=0x7f09008b;
	}
}
