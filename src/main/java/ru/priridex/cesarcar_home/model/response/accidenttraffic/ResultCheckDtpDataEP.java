/*
 * Gson holds the "Result" string of a check response in a single private field with no accessors.
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

public class ResultCheckDtpDataEP {
    @SerializedName("Result")
    private String result;
}
