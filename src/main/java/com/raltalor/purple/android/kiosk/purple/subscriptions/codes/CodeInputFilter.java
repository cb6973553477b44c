package com.raltalor.purple.android.kiosk.purple.subscriptions.codes;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Keeps only the characters a subscription code can hold (letters, digits and dashes) in the code input: the codes
 * are sent to the server as one comma-separated list, so separators and blanks must not get into a code.
 */
final class CodeInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean allValid = true;
        for (int i = start; i < end; i++) {
            if (!isCodeCharacter(source.charAt(i))) {
                allValid = false;
                break;
            }
        }
        if (allValid) {
            // keep the input as typed
            return null;
        }
        SpannableStringBuilder filtered = new SpannableStringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isCodeCharacter(c)) {
                filtered.append(c);
            }
        }
        return filtered;
    }

    static boolean isCodeCharacter(char c) {
        return Character.isLetterOrDigit(c) || c == '-';
    }
}
