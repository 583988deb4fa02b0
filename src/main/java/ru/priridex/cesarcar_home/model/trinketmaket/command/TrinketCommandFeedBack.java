/*
 * Builds a feedback record from the text and contact fields given to the constructor, adds device,
 * OS and app details, and sends it through the remote service. proccesCommand does all the work:
 * it sets up both services, reads the stored credential for the login and fills the record before
 * sending. The local-storage and history steps are empty, both intent hooks return true, and
 * statusTextForIntent supplies the feedback label.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.model.FeedBack;
import ru.priridex.cesarcar_home.model.request.Credential;

public class TrinketCommandFeedBack extends TrinketCommandBase
{
    private String feedback = "";
    private final String pin;
    private final String fullName;
    private final String telephone;
    private final String email;
    private final String theme;

    /**
     * Created on first use by setupLocalService; proccesCommand calls that before reading the
     * credential from it.
     */
    private PreferencesService preferService;

    private final String SYSTEM_NAME = "Android OS";

    public TrinketCommandFeedBack(String feedback, String pin, String fullName, String telephone, String email, String theme)
    {
        this.feedback = feedback;
        this.pin = pin;
        this.fullName = fullName;
        this.telephone = telephone;
        this.email = email;
        this.theme = theme;
    }


    /**
     * Uppercases only the first character, so "abc" becomes "Abc"; null or empty input gives "",
     * and a string that already starts uppercase is returned unchanged.
     */
    private String capitalize(String str)
    {
        if(str == null || str.length() == 0) return "";
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Avoids repeating the maker when the model already begins with it: maker "Acme" with model
     * "Acme X1" gives "Acme X1", and with model "X1" also gives "Acme X1". The prefix check is
     * case-sensitive, and in the second branch only the maker is capitalized.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    @Override
    public void proccesCommand(Context context)
    {
        setupRemoteService(context);
        setupLocalService(context);

        Credential credential = preferService.getCredential();

        PackageInfo pInfo = null;

        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        FeedBack feedBack = new FeedBack();

        Locale currentLocale = context.getResources().getConfiguration().locale;

        // The current locale is appended to the user's text, so "hello" in a US English locale is
        // sent as "hello (en_US) ".
        feedBack.setComment(this.feedback + " (" + currentLocale+ ") ");
        feedBack.setLogin(credential.getLogin());
        String deviceName = getDeviceName();

        feedBack.setTem(this.theme);
        feedBack.setTlf(this.telephone);
        feedBack.setFoi(this.fullName);
        feedBack.setPin(this.pin);
        feedBack.setMail(this.email);

        feedBack.setDeviceModel(deviceName);
        feedBack.setSystemName(SYSTEM_NAME);
        // Combines the API level and release name, for example "Android SDK: 30 (11) ".
        feedBack.setSystemVersion("Android SDK: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ") ");
        feedBack.setAppVersion(pInfo.versionCode);
        feedBack.setAppBuild(pInfo.versionName);

        remoteService.sendFeedBack(feedBack);
    }

    @Override
    public void setupLocalService(Context context)
    {
        if(preferService == null)
        {
            preferService = DataProvider.getInstance(context).createPreferencesService(context);
        }
    }

    @Override
    public void proccesToLocalStorage(Context context)
    {

    }

    @Override
    public void proccesHistory(Context context)
    {

    }

    @Override
    public boolean sendResultIntent(Context context)
    {
       return true;
    }

    @Override
    public boolean sendStartIntent(Context context) {
        return true;
    }

    @Override
    public String statusTextForIntent(Context context) {
        return context.getString(R.string.feedback);
    }
}
