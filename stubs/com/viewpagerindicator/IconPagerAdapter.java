// Stand-in for ViewPagerIndicator's icon adapter interface (com.viewpagerindicator.IconPagerAdapter).
package com.viewpagerindicator;

public interface IconPagerAdapter {

	int getIconResId(int index);

	int getCount();
}
