/*
 * History entry holding a name, a date and an optional photo reference, with the date formatted as
 * text in the app's locale.
 */
package ru.priridex.cesar.home.model;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;

public class HistoryItemModel {
    private String name;
    private Date date;
    private DateFormat dateFormat;
    private String photo;


    public HistoryItemModel(String name, Date date, String photo){
        this.name = name;
        this.date = date;
        this.photo = photo;
        // The pattern comes from a string resource and the locale from MyApp, so each instance
        // depends on the application singleton and builds its own formatter.
        dateFormat = new SimpleDateFormat(MyApp.instance.getApplicationContext().getString(R.string.history_date_format_items),MyApp.instance.getLocale());
    }

    public String getDate() {
        return dateFormat.format(date);
    }

    public String getName() {
        return name;
    }

    /**
     * TextUtils.isEmpty treats both a null photo and an empty one as no photo.
     */
    public boolean hasPhoto(){
        return !TextUtils.isEmpty(photo);
    }
}
