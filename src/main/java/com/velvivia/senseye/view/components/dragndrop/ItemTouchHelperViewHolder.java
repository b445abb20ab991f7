/*
 * Lets a view holder react when dragging picks it up.
 */
package com.velvivia.senseye.view.components.dragndrop;

public interface ItemTouchHelperViewHolder {
    void onItemSelected();
}
