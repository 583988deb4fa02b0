// Stand-in for android-wheel (kankan.wheel.widget): the library is not served here.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
