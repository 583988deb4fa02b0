/*
 * Gson model for one summary record. It holds the record's datetime, id and pin strings plus three
 * nested step objects, each read from its own JSON key. The getters and setters only read and
 * write these fields.
 */
package ru.priridex.cesarcar_home.model.response.accidenttraffic;

import com.google.gson.annotations.SerializedName;

public class DataEP {
    /**
     * The datetime is kept as the raw string from the JSON, and no date parsing is done here.
     */
    @SerializedName("dTPdatetime")
    private String dTPdatetime;
    @SerializedName("idDTP")
    private String idDTP;
    @SerializedName("pin")
    private String pin;
    /**
     * Each step is a nested JSON object mapped to its own class, and its field is null when the
     * key is absent.
     */
    @SerializedName("step1")
    private Step1 step1;
    @SerializedName("step3")
    private Step3 step3;
    @SerializedName("step4")
    private Step4 step4;

    public String getdTPdatetime() {
        return dTPdatetime;
    }

    public void setdTPdatetime(String dTPdatetime) {
        this.dTPdatetime = dTPdatetime;
    }

    public String getIdDTP() {
        return idDTP;
    }

    public void setIdDTP(String idDTP) {
        this.idDTP = idDTP;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public Step1 getStep1() {
        return step1;
    }

    public void setStep1(Step1 step1) {
        this.step1 = step1;
    }

    public Step3 getStep3() {
        return step3;
    }

    public void setStep3(Step3 step3) {
        this.step3 = step3;
    }

    public Step4 getStep4() {
        return step4;
    }

    public void setStep4(Step4 step4) {
        this.step4 = step4;
    }
}
