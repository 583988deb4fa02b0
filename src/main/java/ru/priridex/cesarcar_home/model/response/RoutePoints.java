package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Directions reply of the maps web API ("directions/json"): routes, each made of legs and steps.
 */
public class RoutePoints {

    @SerializedName("routes")
    private List<Route> routesList;

    public List<Route> getRoutesList() {
        return routesList;
    }
}
