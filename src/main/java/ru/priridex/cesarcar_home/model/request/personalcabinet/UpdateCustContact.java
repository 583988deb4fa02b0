package ru.priridex.cesarcar_home.model.request.personalcabinet;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for changing a customer contact. The contact is named by its id; the other keys are
 * those of InsertCustContact. Every field is a string and unset fields stay null.
 */
public class UpdateCustContact {

    @SerializedName("custContactId")
    private String custContactId;

    @SerializedName("email")
    private String email;

    @SerializedName("homephone")
    private String homephone;

    @SerializedName("mobilephone")
    private String mobilephone;

    @SerializedName("workphone")
    private String workphone;

    public String getCustContactId() {
        return custContactId;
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

    public String getWorkphone() {
        return workphone;
    }

    public void setCustContactId(String custContactId) {
        this.custContactId = custContactId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomephone(String homephone) {
        this.homephone = homephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setWorkphone(String workphone) {
        this.workphone = workphone;
    }
}
