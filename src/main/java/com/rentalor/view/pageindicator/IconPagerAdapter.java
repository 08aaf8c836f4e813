package com.rentalor.view.pageindicator;

/**
 * Adapter that gives each page an icon resource, for indicators that draw icons.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
