package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A page of a device installation guide (asset file): string resource names of its title and
 * message, the drawable name of its image and whether the image is animated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InnerInstallationPageTO {

    private String title;
    private String message;
    private String image;
    private boolean animation;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }
}
