/*
 * Declares the stages of one trinket command: start broadcast, remote call, local storage, history
 * and result broadcast, plus the command's display name.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;

public interface TrinketCommand {
    boolean sendStartIntent(Context context);
    void proccesCommand (Context context);
    void proccesToLocalStorage (Context context);
    void proccesHistory (Context context);
    boolean sendResultIntent(Context context);
    String statusTextForIntent (Context context);
}
