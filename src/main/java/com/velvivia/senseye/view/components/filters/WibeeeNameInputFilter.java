/*
 * Rejects an insertion into a text field when any of its characters fails
 * StringUtils.isValidWibeeeName, with each character checked on its own.
 */
package com.velvivia.senseye.view.components.filters;

import android.text.InputFilter;
import android.text.Spanned;

import com.velvivia.senseye.utils.commons.StringUtils;

/**
 * Filter for Wibeee names.
 */
public class WibeeeNameInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A paste is dropped as a whole if one character is bad: inserting "ab!" adds nothing when
        // "!" fails. Deletions have end equal to start and skip the loop.
        if (end > start) {
            for (int index = start; index < end; index++) {
                if (!StringUtils.isValidWibeeeName(String.valueOf(source.charAt(index)))) {
                    // invalid character
                    return "";
                }
            }
        }
        // null = keep original
        return null;
    }
}
