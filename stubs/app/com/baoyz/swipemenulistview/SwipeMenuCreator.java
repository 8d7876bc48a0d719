package com.baoyz.swipemenulistview;

/**
 * Part of the small replacement for the SwipeMenuListView library (not served by Maven Central):
 * builds the menu that a row reveals when swiped left.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
