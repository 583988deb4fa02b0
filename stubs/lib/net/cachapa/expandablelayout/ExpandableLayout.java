// Stand-in for net.cachapa:expandablelayout (ExpandableLayout): the library is not served here. A
// FrameLayout that is expanded (visible) or collapsed (gone) and reports that state; it starts collapsed,
// as the library does by default. The change is immediate (no height animation).
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public interface State {
        int COLLAPSED = 0;
        int COLLAPSING = 1;
        int EXPANDING = 2;
        int EXPANDED = 3;
    }

    private int state = State.COLLAPSED;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public int getState() {
        return state;
    }

    public void expand() {
        expand(true);
    }

    public void expand(boolean animate) {
        setExpanded(true, animate);
    }

    public void collapse() {
        collapse(true);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    public void setExpanded(boolean expand, boolean animate) {
        state = expand ? State.EXPANDED : State.COLLAPSED;
        setVisibility(expand ? VISIBLE : GONE);
    }
}
