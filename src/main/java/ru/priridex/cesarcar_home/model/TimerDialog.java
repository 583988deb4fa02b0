/*
 * Groups the inputs of a timer dialog: the trinket as a state object and as a long id, two
 * Executable slots, an Activity reference, title and button texts, an image resource int, a colour
 * int and the current command string. The class has no logic. Each field is read and written only
 * through its own getter and setter, and starts as null or 0 until it is set. Nothing here ties
 * trinketId to trinket, so callers must keep the two consistent.
 */
package ru.priridex.cesarcar_home.model;

import android.app.Activity;

import ru.priridex.cesarcar_home.model.action.Executable;
import ru.priridex.cesarcar_home.model.response.TrinketState;

public class TimerDialog {
    private TrinketState trinket;
    private long trinketId;
    /**
     * action and forceAction are independent slots. Either can hold any Executable, such as the
     * command actions in the action package, and nothing here chooses between them.
     */
    private Executable action;
    private Executable forceAction;
    private Activity activity;
    private String titleText;
    private String okButtonText;
    private String stopButtonText;
    private String startButtonText;
    /**
     * imgRes and color are plain ints, stored as given with no range check.
     */
    private int imgRes;
    private int color;
    private String currentCommand;

    public TrinketState getTrinket() {
        return trinket;
    }

    public long getTrinketId() {
        return trinketId;
    }

    public Executable getAction() {
        return action;
    }

    public Executable getForceAction() {
        return forceAction;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getOkButtonText() {
        return okButtonText;
    }

    public String getStopButtonText() {
        return stopButtonText;
    }

    public String getStartButtonText() {
        return startButtonText;
    }

    public int getImgRes() {
        return imgRes;
    }

    public int getColor() {
        return color;
    }

    public String getCurrentCommand() {
        return currentCommand;
    }

    public void setTrinket(TrinketState trinket) {
        this.trinket = trinket;
    }

    public void setTrinketId(long trinketId) {
        this.trinketId = trinketId;
    }

    public void setAction(Executable action) {
        this.action = action;
    }

    public void setForceAction(Executable forceAction) {
        this.forceAction = forceAction;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText;
    }

    public void setStopButtonText(String stopButtonText) {
        this.stopButtonText = stopButtonText;
    }

    public void setStartButtonText(String startButtonText) {
        this.startButtonText = startButtonText;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCurrentCommand(String currentCommand) {
        this.currentCommand = currentCommand;
    }
}
