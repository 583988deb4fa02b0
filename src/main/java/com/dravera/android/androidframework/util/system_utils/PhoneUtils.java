package com.dravera.android.androidframework.util.system_utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PhoneUtils {

    private PhoneUtils() {
        // Класс содержащий только статические методы
    }

    /**
     * Открыть номеронабиратель с номером. ACTION_DIAL only fills in the number, so no CALL_PHONE
     * permission is needed; the user starts the call.
     */
    public static void dialPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));

        context.startActivity(intent);
    }
}
