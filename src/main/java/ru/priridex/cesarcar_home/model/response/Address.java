package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reverse geocoding reply of the maps web API ("geocode/json"). Only the formatted address of each
 * result is read.
 */
public class Address {

    @SerializedName("results")
    private List<Result> resultList;

    public List<Result> getResultList() {
        return resultList;
    }

    public static class Result {

        @SerializedName("formatted_address")
        private String formattedAddress;

        public String getFormattedAddress() {
            return formattedAddress;
        }
    }
}
