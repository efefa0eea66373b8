package com.caltara.loothub.models;

/**
 * A side menu row: its title and icon drawable id.
 */
public class NavDrawerItem {

    private String title;
    private int image;

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
