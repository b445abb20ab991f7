package com.velvivia.senseye.models;

/**
 * A page of a device installation guide (asset file): string resource names of its title and
 * message, the drawable name of its image and whether the image is animated.
 */
public class InnerInstallationPageTO {

    private String title;
    private String message;
    private String image;
    private boolean animation;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImage() {
        return image;
    }

    public boolean isAnimation() {
        return animation;
    }
}
