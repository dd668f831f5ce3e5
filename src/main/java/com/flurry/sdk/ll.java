package com.flurry.sdk;

import android.widget.Button;

public final class ll extends is {
	public Button a;
	public int b;
	public a c;

	/**
	 * Each constant carries a fixed int code in c, so reordering the constants does not change the
	 * code it reports.
	 */
	public static enum a {
		CALL_TO_ACTION(0),
		CLICK_TO_CALL(1);

		public int c;

		private a(int c) {
			this.c = c;
		}
	}

	public ll(a c) {
		// The event name string is passed to the superclass unchanged and must match what
		// listeners expect.
		super("com.flurry.android.impl.ads.RegisterCTAViewEvent");
		this.c = c;
	}
}
