/*
 * Gson deserializer that reads a date string in the form MM/dd/yyyy HH:mm:ss as a UTC time. A
 * "-0000" suffix supplies the zone the pattern's "z" expects. When parsing fails, the stack trace
 * is logged and null is returned in place of throwing.
 */
package ru.priridex.cesarcar_home.data.dataprovider.service;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context) throws JsonParseException {
        String str = jsonElement.getAsString();
        // The zero offset makes the parsed instant independent of the device's time zone.
        str += "-0000"; // or any other representation of the time zone
        Date d = null;
        // A new formatter on each call, so no formatter state is shared between calls.
        final SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ssz");
        format.setTimeZone(TimeZone.getDefault());
        try {
            d = format.parse(str);
        } catch (ParseException e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String stackTrace = sw.toString();
            // The date stays null, as for the other date fields; the error is logged.
            Log.e("DateDeserializer", "Unparseable date: " + str + "\n" + stackTrace);
        }

        // Null here means the text did not match the pattern; callers get a null Date field.
        return d;
    }
}
