/*
 * Shared contract for model objects that expose float latitude and longitude.
 */
package ru.priridex.cesarcar_home.model;

public interface LocationItem {

    float getLatitude();

    float getLongitude();

}
