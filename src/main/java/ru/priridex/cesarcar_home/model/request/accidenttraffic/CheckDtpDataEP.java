/*
 * Holds one string whose field is idDTP, but Gson writes and reads it under the key pin, so the
 * JSON never shows the name idDTP.
 */
package ru.priridex.cesarcar_home.model.request.accidenttraffic;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class CheckDtpDataEP {
    @SerializedName("pin")
    private String idDTP;

    public String getIdDTP() {
        return idDTP;
    }

    public void setIdDTP(String idDTP) {
        this.idDTP = idDTP;
    }
}
