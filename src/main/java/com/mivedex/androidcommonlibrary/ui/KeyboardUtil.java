/*
 * Shows or hides the soft keyboard after a delay: each method posts a runnable to the target view,
 * and that runnable asks the input method service to act on the view or its window.
 */
package com.mivedex.androidcommonlibrary.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/*
 * Static methods for showing and hiding keyboard
 *
 */
public class KeyboardUtil {

    public static void showKeyboard(final Context context, final View target, int delayMs) {
        // postDelayed runs the runnable on the view's UI thread after delayMs milliseconds.
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(target, 0);
            }
        }, delayMs);
    }

    public static void hideKeyboard(final Context context, final View target, int delayMs) {
        target.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm =
                        (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding goes by window token, so it acts on the target's whole window.
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            }
        }, delayMs);
    }

}
