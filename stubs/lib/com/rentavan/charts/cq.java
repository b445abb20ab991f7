/*
 * Plain stand-in for the chart library (com.rentavan.charts): the animations running on a GL chart
 * surface, stepped by x on each recalculated frame.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

final class cq {

    private final List<cr> animations = new ArrayList<>();

    Iterable<cr> a() {
        return animations;
    }
}
