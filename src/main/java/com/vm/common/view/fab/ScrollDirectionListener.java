package com.vm.common.view.fab;

/**
 * Listener for registering up/down scroll events of the lists.
 */
public interface ScrollDirectionListener {
	/**
	 * Called when the estimated scroll offset grows.
	 */
	void onScrollUp();
	void onScrollDown();
}
