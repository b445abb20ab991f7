/*
 * Plain stand-in for the chart library (com.rentavan.charts): a chart legend, measured and laid
 * out by q. This stand-in draws no legend, so nothing extends it.
 */
package com.rentavan.charts;

abstract class bc {

    abstract void a(int widthMeasureSpec, int heightMeasureSpec);

    abstract void a(int left, int top, int right, int bottom);
}
