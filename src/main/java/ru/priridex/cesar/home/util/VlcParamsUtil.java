/*
 * Overwrites the static VlcOptions with fixed online-playback values, which stay in effect for
 * later readers until they are reassigned.
 */
package ru.priridex.cesar.home.util;

import java.util.Arrays;

public class VlcParamsUtil {
    public static void setupOnlineOptions() {
        VlcOptions.extraArgs = Arrays.asList("--gain=0", "--autoscale", "--preferred-resolution=-1");
        VlcOptions.networkCaching = 150;
        VlcOptions.deblocking = 3;
    }
}
