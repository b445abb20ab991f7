package com.velvivia.senseye.models;

/**
 * A row of the navigation drawer: its title, icon and kind. Only the PROFILE row shows the logout
 * button.
 */
public class MenuItem {

    public enum MenuType {
        PROFILE,
        ITEM
    }

    private String title;
    private int iconResId;
    private MenuType menuType;

    public MenuItem(String title, int iconResId, MenuType menuType) {
        this.title = title;
        this.iconResId = iconResId;
        this.menuType = menuType;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }

    public MenuType getMenuType() {
        return menuType;
    }
}
