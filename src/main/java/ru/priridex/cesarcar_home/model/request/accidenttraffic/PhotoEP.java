/*
 * Has no accessors or constructor, so its two strings are set and read only by reflection, as Gson
 * does under the keys idDTP and photo.
 */
package ru.priridex.cesarcar_home.model.request.accidenttraffic;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PhotoEP {

    @SerializedName("idDTP")
    private String idDTP;

    @SerializedName("photo")
    private String photo;
}
