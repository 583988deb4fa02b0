/*
 * Gson keeps the "Data" and "Result" strings of a photo response, with no accessors.
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

public class ResultPhotoEP {
    @SerializedName("Data")
    private String data;

    @SerializedName("Result")
    private String result;

}
