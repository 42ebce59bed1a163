package com.u6u.merchant.bargain.widget;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
	/**
	 * Length in characters of the longest item. The adapters here return 0 for an empty list.
	 */
	int getMaximumLength();
	
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
}
