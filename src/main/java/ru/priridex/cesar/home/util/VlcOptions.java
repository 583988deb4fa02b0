package ru.priridex.cesar.home.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Player options, set by VlcParamsUtil before a screen with a player is shown and read by
 * VlcVideoView whenever it opens a media address.
 */
public class VlcOptions {

    /**
     * Extra player arguments, for example "--autoscale".
     */
    public static List<String> extraArgs = new ArrayList<>();

    /**
     * Network buffer in ms; 0 leaves the player's default.
     */
    public static int networkCaching = 0;

    /**
     * Deblocking filter level; 0 leaves the player's default.
     */
    public static int deblocking = 0;

    private VlcOptions() { }
}
