package com.syrotro.gcloud.msdk.pelronix.adapter;

/**
 * 资源ID申明类
 */
public final class R {

	private R() {}

	public static final class string {
		private string() {}
		public static int app_name = 2131623971;
	}


}
