// Stand-in for the maker's push SDK: registers nothing.
package io.wecloud.message;

import android.content.Context;

public class b {

    public static void a(Context context) {
    }
}
