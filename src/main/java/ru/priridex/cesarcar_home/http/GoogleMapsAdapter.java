package ru.priridex.cesarcar_home.http;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.priridex.cesarcar_home.model.response.Address;
import ru.priridex.cesarcar_home.model.response.RoutePoints;

/**
 * Retrofit interface of the maps web API (directions and reverse geocoding), relative to its
 * "maps/api/" base URL. Points are "lat,lng" text.
 */
public interface GoogleMapsAdapter {

    @GET("directions/json")
    Call<RoutePoints> getRoutePoints(@Query("origin") String origin, @Query("destination") String destination,
                                     @Query("sensor") String sensor);

    @GET("geocode/json")
    Call<Address> getPlaceAddress(@Query("latlng") String latLng, @Query("sensor") String sensor,
                                  @Query("language") String language);
}
