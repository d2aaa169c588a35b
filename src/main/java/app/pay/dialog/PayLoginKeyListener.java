/*
 * Limits a text field to ASCII letters and digits and reports password-variation text as its input
 * type.
 */
package app.pay.dialog;

import android.text.InputType;
import android.text.method.DigitsKeyListener;

public final class PayLoginKeyListener extends DigitsKeyListener {

    @Override
    public final char[] getAcceptedChars() {
        // A new array is built on every call from the same 62 characters.
        return "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890".toCharArray();
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_TEXT_VARIATION_PASSWORD;
    }
}
