// Stand-in for Flurry Analytics' session builder (com.flurry.android.c.a): takes the settings and sends nothing.
package com.flurry.android.c;

import android.content.Context;

public class a {
    public a a(boolean flag) {
        return this;
    }

    public a b(boolean flag) {
        return this;
    }

    public a a(long value) {
        return this;
    }

    public a a(int value) {
        return this;
    }

    public void a(Context context, String apiKey) {
    }
}
