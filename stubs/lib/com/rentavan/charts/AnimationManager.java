/*
 * Plain stand-in for the chart library (com.rentavan.charts): the animations a GL frame ends with.
 * This stand-in animates nothing.
 */
package com.rentavan.charts;

final class AnimationManager {
}
