/*
 * Marks a pager listener type for page indicators; declares no extra methods.
 */
package ru.cyvitra;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
