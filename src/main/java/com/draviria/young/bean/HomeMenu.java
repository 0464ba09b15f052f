package com.draviria.young.bean;

/**
 * One home menu row: a label and a drawable resource id.
 */
public class HomeMenu {
    private String name;
    private int imageId;

    public HomeMenu(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}
