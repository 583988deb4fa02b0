/*
 * Dialog fragment that shows a title and a scrollable message, both taken from string resources,
 * stretched to full width. The class is also its OK button's click listener, and each click
 * dismisses the dialog.
 */
package ru.priridex.cesarcar_home.view.fragment.management.page;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ru.priridex.cesarcar_home.R;

public class DialogBugFixesFragment extends DialogFragment implements View.OnClickListener {

    public DialogBugFixesFragment() {
        //Пустой конструктор фрагмента
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        // This title is never shown, because the next line requests a window without a title bar.
        getDialog().setTitle("Title!");
        // requestWindowFeature must be called before the dialog's content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Widens the dialog window to the screen width; the height keeps its existing setting.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        View rootView = inflater.inflate(R.layout.dialog_bug_fixes, container, false);
        TextView textView = rootView.findViewById(R.id.tvMessage);
        textView.setText(R.string.dialog_mock);
        // Lets a message longer than its TextView scroll inside it.
        textView.setMovementMethod(new ScrollingMovementMethod());
        TextView viewTitle = rootView.findViewById(R.id.tvTitle);
        viewTitle.setText(R.string.dialog_title);
        View button = rootView.findViewById(R.id.btnOk);

        button.setOnClickListener(this);
        return rootView;

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
