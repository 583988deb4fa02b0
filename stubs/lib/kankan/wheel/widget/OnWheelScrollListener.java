// Stand-in for android-wheel (kankan.wheel.widget): the library is not served here.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
