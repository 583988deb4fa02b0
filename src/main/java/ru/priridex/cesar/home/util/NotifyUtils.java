/*
 * Shows user feedback: toasts in three colours, simple alert dialogs, a demo-mode dialog, and a
 * timed banner in the activity's alarm_container view. The banner state is static, so notifyShow
 * and the timer are shared by every instance; showNotifyMessage sets them and hideNotifyMessage
 * clears them. The toast helpers that take a resource ID, and showGreenToast with a string, post
 * to the main thread through an RxAndroid worker, while showRedToast with a string runs on the
 * calling thread.
 */
package ru.priridex.cesar.home.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.db.realm.model.MessageModelRealm;
import ru.priridex.cesar.home.model.LogoutModel;
import ru.priridex.cesar.home.ui.login.LoginActivity;
import ru.priridex.cesarcar_home.utils.ToastUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class NotifyUtils {

    private static final String TAG = NotifyUtils.class.getCanonicalName();
    /**
     * True while the banner is on screen, shared by all instances.
     */
    public static boolean notifyShow = false;
    /**
     * The single timer that hides the banner; a new one replaces it on each show.
     */
    public static Timer timer;
    private Context mContext;

    public NotifyUtils(Context context) {
        this.mContext = context;
    }

    public static boolean isNotifyShow() {
        return notifyShow;
    }

    /**
     * Prints a stack trace of this call, then offers to log out and open the demo web page. The OK
     * path casts context to Activity in order to finish it.
     */
    public void createDemoDialog(final Context context) {
        new RuntimeException().printStackTrace();
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.demo_message))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri address = Uri.parse(context.getString(R.string.demo_url));
                        Intent viewWebsiteIntent = new Intent(Intent.ACTION_VIEW, address);
                        // Logout runs before the browser check, so the user is logged out even
                        // when no browser exists.
                        new LogoutModel().logout(context);
                        // resolveActivity returns null when no app can open the URL. An error
                        // dialog is then shown whose OK button reuses this same listener, so
                        // pressing it repeats the whole flow.
                        if (context.getPackageManager().resolveActivity(viewWebsiteIntent, 0) != null) {
                            // Login is started first and the browser second, so the browser opens
                            // on top and login stays behind it after this activity finishes.
                            Intent i = new Intent(context, LoginActivity.class);
                            context.startActivity(i);
                            context.startActivity(viewWebsiteIntent);
                            ((Activity) context).finish();
                        } else {
                            NotifyUtils notifyUtils = new NotifyUtils(context);
                            notifyUtils.showMessage(context.getString(R.string.error),
                                    context.getString(R.string.browser_not_found),
                                    context, this);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Cancels any pending auto-hide and hides the banner, ignoring any exception, for example when
     * the activity has no alarm_container; the flag is cleared in every case.
     */
    public void hideNotifyMessage(Activity activity) {
        try {
            if (timer != null) {
                timer.cancel();
            }
            activity.findViewById(R.id.alarm_container).setVisibility(View.GONE);
        } catch (Exception e) {

        }
        notifyShow = false;
    }

    public void showGreenToast(@StringRes int msg) {
        showGreenToast(mContext.getString(msg));
    }

    /**
     * The listener receives the OK click; passing null just dismisses the dialog.
     */
    public void showMessage(String title, String message, Context c, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder adb = new AlertDialog.Builder(c).setTitle(title)
                .setPositiveButton(c.getString(R.string.btn_ok), listener)
                .setMessage(message);

        adb.create();
        adb.show();
    }

    public void showNotifyMessage(MessageModelRealm messageModelRealm, Activity activity) {
        int time = 5000; // зеленое сообщение на 5 секунд.
        View view = activity.findViewById(R.id.alarm_container);
        TextView textView = view.findViewById(R.id.toast_text);
        textView.setText(messageModelRealm.getMessage());
        // Type "1" switches the banner to red and raises the display time to 10 seconds; getType()
        // must not return null.
        if (messageModelRealm.getType().equals("1")) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.cs_red));
            textView.setTextColor(ContextCompat.getColor(activity, R.color.cs_white));
            time = 10000;
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.cs_green));
            textView.setTextColor(ContextCompat.getColor(activity, R.color.cs_white));
        }
        view.setVisibility(View.VISIBLE);
        // A cancelled Timer cannot schedule again, so a new one is created. Cancelling also drops
        // the previous hide task, so the newest banner gets its full display time.
        if (timer == null) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = new Timer();
        }
        // TimerTask runs on the timer's own thread, so hiding is posted to the activity's main
        // looper, where views can be touched.
        Handler handler = new Handler(activity.getMainLooper());
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(()-> hideNotifyMessage(activity));
            }
        }, time);
        notifyShow = true;
    }

    /**
     * Runs on the calling thread, unlike the other toast helpers.
     */
    public void showRedToast(String message) {
        ToastUtil.showError(message, mContext);
    }

    /**
     * Posts to the main thread, so it can be called from any thread.
     */
    public void showYellowToast(@StringRes int msg) {
        AndroidSchedulers.mainThread().createWorker().schedule(new Action0() {
            @Override
            public void call() {
               ToastUtil.showWarning(mContext.getString(msg), mContext);
            }
        });
    }

    public void showGreenToast(String message) {
        AndroidSchedulers.mainThread().createWorker().schedule(()-> ToastUtil.showSuccess(message, mContext));
    }

    public void showRedToast(@StringRes int msg) {
        AndroidSchedulers.mainThread().createWorker().schedule(()->  ToastUtil.showError(mContext.getString(msg), mContext));
    }
}
