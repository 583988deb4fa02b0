/*
 * Request body for adding a customer contact: a contract id plus a name, an email and three phone
 * numbers. Each is a nullable string that Gson maps to the JSON key given in its annotation.
 */
package ru.priridex.cesarcar_home.model.request.personalcabinet;

import com.google.gson.annotations.SerializedName;

public class InsertCustContact {

    /**
     * All fields start null, and Gson leaves null fields out of the JSON unless its builder
     * enables serializeNulls.
     */
    @SerializedName("contractId")
    private String contractId;

    @SerializedName("email")
    private String email;

    @SerializedName("homephone")
    private String homephone;

    @SerializedName("mobilephone")
    private String mobilephone;

    @SerializedName("name")
    private String name;

    @SerializedName("workphone")
    private String workphone;

    public String getContractId() {
        return contractId;
    }

    public String getEmail() {
        return email;
    }

    public String getHomephone() {
        return homephone;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getName() {
        return name;
    }

    public String getWorkphone() {
        return workphone;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomephone(String homephone) {
        this.homephone = homephone;
    }

    /**
     * Writes the mobilephone field. Gson serializes by field and annotation, so the JSON key stays
     * mobilephone whatever this setter is called.
     */
    public void setMobilephones(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }
}
