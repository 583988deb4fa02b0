/*
 * Gson model for the third step, holding the address, an address comment and the coordinates.
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

public class Step3 {
    @SerializedName("commentAddressDTP")
    private String commentAddressDTP;
    @SerializedName("dTPAddress")
    private String dTPAddress;
    /**
     * The coordinates are kept as strings rather than numbers.
     */
    @SerializedName("dTPLatitude")
    private String dTPLatitude;
    @SerializedName("dTPLongitude")
    private String dTPLongitude;
}
