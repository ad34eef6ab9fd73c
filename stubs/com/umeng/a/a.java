// Stand-in for the analytics service (the real service can't be had here): it records nothing.
package com.umeng.a;

import android.content.Context;

public final class a {
	private a() {
	}

	public static void a(Context context) {
	}

	public static void b(Context context) {
	}
}
