package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One route of a directions reply.
 */
public class Route {

    @SerializedName("legs")
    private List<Legs> legsList;

    public List<Legs> getLegsList() {
        return legsList;
    }
}
