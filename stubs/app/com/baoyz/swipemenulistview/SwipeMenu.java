package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the small replacement for the SwipeMenuListView library (not served by Maven Central):
 * the items of one row's menu.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
