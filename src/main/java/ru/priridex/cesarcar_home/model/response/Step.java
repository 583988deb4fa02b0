package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a leg. Its polyline holds the path as an encoded polyline string.
 */
public class Step {

    @SerializedName("polyline")
    private Polyline polyline;

    public Polyline getPolyline() {
        return polyline;
    }

    public static class Polyline {

        @SerializedName("points")
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
