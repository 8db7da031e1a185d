/*
 * Stand-in for the TastyToast library, which is not served here: makeText shows a plain Toast
 * with the text; the type only picks the styled look of the real library and is not drawn.
 */
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class TastyToast {
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int ERROR = 3;

    public static Toast makeText(Context context, String msg, int length, int type) {
        Toast toast = Toast.makeText(context, msg, length);
        toast.show();
        return toast;
    }
}
