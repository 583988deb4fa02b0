/*
 * Gson model of the first step's answers, with boolean flags for insurance validity and disputes,
 * insurance dates kept as strings, a vehicle count and a territory.
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

public class Step1 {
    @SerializedName("bothHaveOSAGO")
    private boolean bothHaveOSAGO;
    /**
     * The insurance dates stay unparsed strings, in whatever form the JSON sends them.
     */
    @SerializedName("clientOSAGODate")
    private String clientOSAGODate;
    @SerializedName("is2ndDriverOSAGOValid")
    private boolean is2ndDriverOSAGOValid;
    @SerializedName("isClientOSAGOValid")
    private boolean isClientOSAGOValid;
    @SerializedName("isDTPReasonControversy")
    private boolean isDTPReasonControversy;
    @SerializedName("isDamageControversy")
    private boolean isDamageControversy;
    @SerializedName("isDamageToHealth")
    private boolean isDamageToHealth;
    @SerializedName("isMSKorSPB")
    private boolean isMSKorSPB;
    @SerializedName("secondDriverOSAGODate")
    private String secondDriverOSAGODate;
    /**
     * This count is a primitive int, so it is 0 when "tSNumber" is missing from the JSON.
     */
    @SerializedName("tSNumber")
    private int tSNumber;
    @SerializedName("territory")
    private String territory;
}
