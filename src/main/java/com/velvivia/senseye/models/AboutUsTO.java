package com.velvivia.senseye.models;

/**
 * The about-us text of the help screen (asset file).
 */
public class AboutUsTO {
}
