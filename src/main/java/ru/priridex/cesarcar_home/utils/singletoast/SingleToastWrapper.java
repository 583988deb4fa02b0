package ru.priridex.cesarcar_home.utils.singletoast;

import android.content.Context;
import android.widget.Toast;

/**
 * A toast with fixed text of which at most one copy is on screen: show() cancels the copy shown
 * before. unsubscribe() takes it off the screen, e.g. when the screen that showed it pauses.
 */
public class SingleToastWrapper {

    public final Context context;
    public final String text;
    public Toast toast;

    public SingleToastWrapper(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public void show() {
        unsubscribe();
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public void unsubscribe() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
