/*
 * Login activity that shows its layout, then after a two-second delay has its
 * LoginScreenController set up views, receivers, saved credentials, news, contacts and click
 * listeners. The static visible flag is true from onCreate to onDestroy. The resumed flag tracks
 * onResume to onStop, and each of these steps is forwarded to the controller. The back key opens a
 * new LoginScreen and finishes the MainTabScreen2 instance if there is one.
 */
package ru.priridex.cesarcar_home.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Timer;
import java.util.TimerTask;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.controller.LoginScreenController;

public class LoginScreen extends AppCompatActivity {
    public final LoginScreenController controller = new LoginScreenController(this);

    public boolean resumed = false;
    private boolean destroyed = false;
    public static boolean visible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        visible=true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen2);

        // The Timer fires on a background thread, so the call is moved to the UI thread, and the
        // destroyed flag skips it if the activity was destroyed within the two seconds.
        new Timer().schedule(
                new TimerTask() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!destroyed) {
                                    onSplashTimeout(LoginScreen.this);
                                }
                            }
                        });
                    }
                },
                2000
        );
    }

    public final void openMainScreen(){
        controller.initViews();

        controller.registerReceivers();
        controller.fillSavedCredentials();
        controller.requestNews();
        controller.requestContacts();
        controller.bindClickListeners();
    }

    @Override
    public void onDestroy() {
        visible=false;
        destroyed = true;
        try {
            // Any exception here is ignored, so super.onDestroy still runs.
            controller.unregisterReceivers();
        }catch (Exception err){}
        super.onDestroy();
    }

    public static void onSplashTimeout(LoginScreen loginScreen) {
        loginScreen.openMainScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, LoginScreen.class);
            startActivity(intent);
            try {
                if (MainTabScreen2.getInstance() != null ) {
                    MainTabScreen2.getInstance().finish();
                }
            }catch (Exception err){}
        }
        // Back still goes to the default handling after the new LoginScreen is started.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        controller.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        controller.onPause();
    }
}
