package com.lanlenia.thehub.home;

/**
 * One drawer entry. Name and icon are string resource ids (the icon is a fontawesome glyph); a
 * name of -1 marks the footer row, which has no icon.
 */
public class NavigationMenuNames {

    private int name;
    private int icon;

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
