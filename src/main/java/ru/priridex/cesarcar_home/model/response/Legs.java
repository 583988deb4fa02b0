package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One leg of a route, from one waypoint to the next.
 */
public class Legs {

    @SerializedName("steps")
    private List<Step> stepList;

    public List<Step> getStepList() {
        return stepList;
    }
}
