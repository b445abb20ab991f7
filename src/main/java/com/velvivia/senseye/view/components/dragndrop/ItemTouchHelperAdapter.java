/*
 * Adapter hooks for moving one item and for a finished drag.
 */
package com.velvivia.senseye.view.components.dragndrop;

public interface ItemTouchHelperAdapter {
    void onItemStoppedMoving();
    boolean onItemMove(int fromPosition, int toPosition);
}
