package com.tencent.tmgp.kr.codm;

public final class R {
	private R() {}

	public static final class string {
		private string() {}

		public static int app_name = 2131623971;
	}

	public static final class drawable {
		private drawable() {}

		public static int app_icon = 2131230809;
		public static int unity_static_splash = 2131230984;
	}

	public static final class style {
		private style() {}

		public static int UnityThemeSelector = 2131689783;
	}
}
