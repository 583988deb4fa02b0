/*
 * Gathers static helpers for placing a phone call, formatting dates, durations and phone strings,
 * reordering tariff pins, normalising URLs and checking connectivity. formatTimeDifference and
 * formatTimeUntil split a millisecond gap into days, hours and minutes. Each unit's noun is chosen
 * through pluralForm, which picks one of three forms from the number's last digits.
 * getServiceTimeLeft wraps formatTimeUntil with a zero-minutes fallback.
 */
package ru.priridex.cesarcar_home.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.priridex.cesarcar_home.R;
import ru.priridex.cesarcar_home.model.response.TrinketState;
import ru.priridex.cesarcar_home.model.response.personalcabinet.MobileTariff;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Pin;
import ru.priridex.cesarcar_home.model.response.personalcabinet.Tariff;

public class Utils {

    private Utils() {}

    public static void callPhone(Activity activity, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission; the
        // result comes back under request code 1.
        activity.startActivityForResult(intent, 1);
    }

    @SuppressLint("SimpleDateFormat")
    public static synchronized String formatDate(final String pattern, final long dateInLong) {
        // Uses the default locale and time zone; the pattern follows SimpleDateFormat syntax, and
        // an invalid one throws IllegalArgumentException.
        final SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(new Date((dateInLong)));
    }

    public static String[] formatPhoneNumbers(String temp) {
        // Semicolons become commas and spaces and parentheses are stripped, so only commas
        // separate the numbers before spacing is added back.
        temp = temp.replaceAll(";", ",").replaceAll(" ", "").replaceAll("\\(", "").replaceAll("\\)", "");
        String[] phones = temp.split(",");
        for (int y = 0; y < phones.length; y++) {
            StringBuilder build = new StringBuilder();
            for (int i = 0; i < phones[y].length(); i++) {
                // Example: +380441234567 gets spaces before indices 3, 6, 9 and 11, giving +38 044
                // 123 45 67. 88001234567 becomes " 8 800 123 45 67" with a leading space, and
                // 0441234567 becomes 04 412 345 67.
                if (phones[y].startsWith("+38") && (i == 3 || i == 6 || i == 9 || i == 11)) {
                    build.append(" ");
                } else if (phones[y].startsWith("8800") && (i == 0 || i == 1 || i == 4 || i == 7 || i == 9)) {
                    build.append(" ");
                } else if (!phones[y].startsWith("+38") && !phones[y].startsWith("8800") && (i == 2 || i == 5 || i == 8 || i == 10)) {
                    build.append(" ");
                }
                build.append(phones[y].charAt(i));
            }
            phones[y] = build.toString();
        }
        return phones;
    }

    public static ArrayList<Pin> getSortedPins(MobileTariff mobileTariff, String userTariffName) {
        ArrayList<Pin> pins = null;
        try {
            // The copy is shallow: reordering leaves the source list alone, but the sumPay rewrite
            // below changes the shared Tariff objects. If an exception is thrown, pins is returned
            // as far as processing got, or as null when the copy itself failed.
            pins = new ArrayList<>(mobileTariff.getTariff());
            int newIndex = -1;
            for (int i = 0; i < pins.size(); i++) {
                Pin pin = pins.get(i);
                // If several pins match, the last one wins.
                if (pin.getPin().equals(userTariffName)) {
                    newIndex = i;
                }
                for (Tariff tariff : pin.getTariff()) {
                    if ("0,00".equals(tariff.getSumPay())) {
                        tariff.setSumPay("3000.00");
                    }
                }
            }
            // Index 0 is already first and -1 means no match. Otherwise the match swaps with the
            // first pin, so a match at 3 moves the old first pin to position 3 instead of shifting
            // the rest.
            if (newIndex > 0) {
                Collections.swap(pins, 0, newIndex);
            }
        } catch (Exception e) {
            Log.e("Utils", "Failed to get mobile tariffs", e);
        }
        return pins;
    }

    public static int getResourceId(Context context, String pVariableName) {
        // With a null type the name must be fully qualified, such as type/name, and 0 is returned
        // when nothing matches.
        return context.getResources().getIdentifier(pVariableName, null, context.getPackageName());
    }

    public static String getServiceTimeLeft(Activity activity, TrinketState trinketState) {
        try {
            // Any exception, such as a null state or date, yields zero minutes instead.
            return formatTimeUntil(trinketState.getServiceStateUntil(), false, activity);
        } catch (Exception e) {
            return "0 " + activity.getString(R.string.time_minut);
        }
    }

    public static String formatTimeDifference(Date first, Date second, boolean useAbs, Context context) {
        StringBuilder result = new StringBuilder();
        // Without useAbs, a negative gap (first after second) falls through to the zero-minutes
        // text.
        long diff = second.getTime() - first.getTime();
        if (useAbs) {
            if (diff < 0) {
                diff = first.getTime() - second.getTime();
            }
        }
        if (diff > 0) {
            // Example: 90061000 ms gives 90061 s, which is 1 day, 25 - 24 = 1 hour and 1501 - 1440
            // - 60 = 1 minute. Leftover seconds are dropped, so a gap under a minute produces the
            // zero-minutes text.
            long seconds = diff / 1000;
            int days = (int) (seconds / (60 * 60 * 24));
            if (days > 0) {
                result.append(days).append(" ").append(pluralForm(days, context.getString(R.string.time_den), context.getString(R.string.time_dna), context.getString(R.string.time_dney))).append(" ");
            }
            int hours = (int) (seconds / (60 * 60) - days * 24);
            if (hours > 0) {
                result.append(hours).append(" ").append(pluralForm(hours, context.getString(R.string.time_chas), context.getString(R.string.time_chasa), context.getString(R.string.time_chasov))).append(" ");
            }
            int minutes = (int) (seconds / 60 - days * 60 * 24 - hours * 60);
            if (minutes > 0) {
                result.append(minutes).append(" ").append(pluralForm(minutes, context.getString(R.string.time_minuta), context.getString(R.string.time_minuty), context.getString(R.string.time_minut)));
            }
        }
        if (result.toString().equals("")) {
            result.append(0).append(" ").append(context.getString(R.string.time_minut));
        }
        return result.toString();
    }

    // Функция возвращает разницу временем
    public static String formatTimeUntil(Date date, boolean useAbs, Context context) {
        StringBuilder result = new StringBuilder();
        // The breakdown is the same as in formatTimeDifference, using the current time as the
        // start. A date that has already passed gives zero minutes unless useAbs is set.
        Date now = new Date();
        // Если дата наступит(не прошла)
        long diff = date.getTime() - now.getTime();
        if (useAbs) {
            if (diff < 0) {
                diff = now.getTime() - date.getTime();
            }
        }
        if (diff > 0) {
            long seconds = diff / 1000;
            int days = (int) (seconds / (60 * 60 * 24));
            if (days > 0) {
                result.append(days).append(" ").append(pluralForm(days, context.getString(R.string.time_den), context.getString(R.string.time_dna), context.getString(R.string.time_dney))).append(" ");
            }
            int hours = (int) (seconds / (60 * 60) - days * 24);
            if (hours > 0) {
                result.append(hours).append(" ").append(pluralForm(hours, context.getString(R.string.time_chas), context.getString(R.string.time_chasa), context.getString(R.string.time_chasov))).append(" ");
            }
            int minutes = (int) (seconds / 60 - days * 60 * 24 - hours * 60);
            if (minutes > 0) {
                result.append(minutes).append(" ").append(pluralForm(minutes, context.getString(R.string.time_minuta), context.getString(R.string.time_minuty), context.getString(R.string.time_minut)));
            }
        }
        if (result.toString().equals("")) {
            result.append(0).append(" ").append(context.getString(R.string.time_minut));
        }
        return result.toString();
    }

    public static String normalizeUrl(String text) {
        text = text.replaceAll("\\n", "").replaceAll("\\t", "").replaceAll(" ", "");
        if (!text.startsWith("http://") && !text.startsWith("https://")) {
            text = "http://" + text;
        }
        return text;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting already covers isConnected, so a network that is still
        // connecting also counts as available.
        return networkInfo != null && (networkInfo.isConnected() || networkInfo.isConnectedOrConnecting());
    }

    public static String trimLeadingWhitespace(String value) {
        if (value == null) {
            return "";
        }
        // Only newlines and non-breaking spaces are stripped; ordinary spaces and tabs stay.
        while (value.startsWith("\n") || value.startsWith("\u00A0")) {
            value = value.substring(1);
        }
        return value;
    }

    public static String pluralForm(int number, String form1, String form2, String form5) {
        if (number == 0) {
            return form5;
        }
        // Examples: 1 and 21 give form1; 3 and 24 give form2; 5, 11 to 14 and 112 give form5.
        // Negative numbers leave negative remainders, so they always fall to form5.
        int n1 = number % 10;
        int n2 = number % 100;
        if (n1 == 1) {
            if (n2 < 10 || n2 > 19) {
                return form1;
            }
        }
        if ((n1 >= 2) && (n1 <= 4)) {
            if (n2 < 10 || n2 > 19) {
                return form2;
            }
        }
        return form5;
    }
}
