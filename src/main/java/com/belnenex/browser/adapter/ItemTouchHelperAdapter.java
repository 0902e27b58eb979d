/*
 * Lets drag handling ask which positions may move or take a drop, and apply a move.
 */
package com.belnenex.browser.adapter;

public interface ItemTouchHelperAdapter {

    boolean canMove(int position);

    boolean canDrop(int position);

    void onItemMove(int fromPosition, int toPosition);
}
