/*
 * Offers one dialog method taking a context, title, message and status flag.
 */
package com.vallezo.cityscape.push;

import android.content.Context;

public class AlertDialogManager {
    public void showAlertDialog(Context context, String title, String message,
            Boolean status) {
    }
}
