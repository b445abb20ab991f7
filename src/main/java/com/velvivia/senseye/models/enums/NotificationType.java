/*
 * Maps two notification kinds, codes 0 and 1, to one drawable icon each; codes arrive as int or
 * numeric text and resolve through from.
 */
package com.velvivia.senseye.models.enums;

import com.velvivia.senseye.R;

public enum NotificationType {
    USER(0, R.drawable.ic_menu_user_profile_selected),
    DASHBOARD(1, R.drawable.ic_menu_dashboards_selected);

    private int code;
    private int icon;

    NotificationType(int code, int icon) {
        this.code = code;
        this.icon = icon;
    }

    public int getCode() {
        return code;
    }

    public boolean hasCode(String code) {
        return hasCode(Integer.valueOf(code).intValue());
    }

    public boolean hasCode(int code) {
        return this.code == code;
    }

    /**
     * Integer.parseInt throws NumberFormatException for non-numeric text, e.g. "a".
     */
    public static NotificationType from(String type) {
        return from(Integer.parseInt(type));
    }

    public static NotificationType from(int type) {
        for (NotificationType notificationType : values()) {
            if (notificationType.code == type) {
                return notificationType;
            }
        }
        // Any unmatched code, such as 2, falls back to USER.
        return USER;
    }

    public int getIcon() {
        return icon;
    }
}
