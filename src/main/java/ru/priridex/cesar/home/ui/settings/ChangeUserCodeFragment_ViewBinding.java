/*
 * Binds ChangeUserCodeFragment's annotated fields and its apply button. The constructor looks up
 * each view by id in the source view, stores it in the target's field, and wires the button to
 * target.onClick through a debouncing listener. unbind reverses this by clearing the fields and
 * the click listener, and it may run only once.
 */
package ru.priridex.cesar.home.ui.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.priridex.cesar.home.R;

public class ChangeUserCodeFragment_ViewBinding implements Unbinder {
    private ChangeUserCodeFragment target;

    private View applyButtonView;

    @UiThread
    public ChangeUserCodeFragment_ViewBinding(final ChangeUserCodeFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, and names the field in the message.
        target.userID = Utils.findRequiredViewAsType(source, R.id.userCode, "field 'userID'", TextView.class);
        target.oldUserCode = Utils.findRequiredViewAsType(source, R.id.oldUserCode, "field 'oldUserCode'", TextView.class);
        target.newUserCode = Utils.findRequiredViewAsType(source, R.id.newUserCode, "field 'newUserCode'", EditText.class);
        target.enterCode = Utils.findRequiredViewAsType(source, R.id.enterCode, "field 'enterCode'", RelativeLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.change_usercode_progressbar, "field 'progressBar'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.btnApplyChangeUserCode, "method 'onClick'");
        applyButtonView = view;
        // DebouncingOnClickListener drops clicks that come before the previous one has finished
        // being posted, so rapid repeated taps call onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeUserCodeFragment target = this.target;
        // A second call throws, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.userID = null;
        target.oldUserCode = null;
        target.newUserCode = null;
        target.enterCode = null;
        target.progressBar = null;

        // Removing the listener stops the button from holding a reference to the fragment.
        applyButtonView.setOnClickListener(null);
        applyButtonView = null;
    }
}
