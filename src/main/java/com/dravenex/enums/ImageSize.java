/*
 * Gives each image use a fixed width and height; in every constant the height is exactly half the
 * width, for example 300 by 150.
 */
package com.dravenex.enums;

public enum ImageSize {
    NOTIFICATION_AVATAR(150, 75),
    CONTACT_ITEM(200, 100),
    USER_PROFILE(300, 150),
    OWNER_CONTACT_LIST(240, 120);

    private int width;
    private int height;

    ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
