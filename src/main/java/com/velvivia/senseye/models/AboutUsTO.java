package com.velvivia.senseye.models;

/**
 * The about-us text of the help screen (asset file): title, text and web address.
 */
public class AboutUsTO {

    private String title;
    private String aboutUs;
    private String web;

    public String getTitle() {
        return title;
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public String getWeb() {
        return web;
    }
}
