// Stand-in for android-wheel (kankan.wheel.widget): the library is not served here.
// What a WheelView shows: a count of items and a view for each.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
