/*
 * Names two font variants, each with the string key FontCache maps to an asset file.
 */
package com.velvivia.senseye.utils.font;

public enum  WBFontType {
    regular("wb_font_regular"), bold("wb_font_bold");

    private final String name;

    WBFontType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
