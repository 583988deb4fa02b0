package app.tools;

import android.util.Log;

/**
 * Лог приложения.
 */
public final class Logger {

    private Logger() {
        // Класс содержащий только статические методы
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
