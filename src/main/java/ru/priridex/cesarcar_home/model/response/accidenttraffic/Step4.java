/*
 * Gson model for the fourth step, holding a comment and the date and time as separate strings.
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

public class Step4 {
    @SerializedName("comment")
    private String comment;
    @SerializedName("dTPDate")
    private String dTPDate;
    @SerializedName("dTPTime")
    private String dTPTime;
}
