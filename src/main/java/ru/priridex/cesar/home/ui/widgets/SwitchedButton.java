/*
 * Describes one button by a title resource and a list of click actions, and inflates its view on
 * demand. The view and its title and icon children are kept after the first createView.
 */
package ru.priridex.cesar.home.ui.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.priridex.cesar.home.R;

public class SwitchedButton {
    public int titleResId;
    public ArrayList<Runnable> clickActions;
    public View view;
    public TextView title;
    public ImageView icon;

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // Later calls return the cached view, so the title is set only once and the parent
        // argument is ignored.
        if (view != null)
            return view;

        view = inflater.inflate(R.layout.status_button, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickActions is read at click time, so actions added after createView still run.
                // The list must be non-null by the first click.
                for ( Runnable action : clickActions ) {
                    action.run();
                }
            }
        });

        title = view.findViewById(R.id.title);
        icon = view.findViewById(R.id.icon);
        title.setText(titleResId);
        return view;
    }
}
