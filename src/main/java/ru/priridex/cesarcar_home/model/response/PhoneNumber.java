/*
 * Holder for a current phone number and a new one, read from or written to JSON under the keys
 * Phone and newPhoneNumber. The fields are public and also have accessors.
 */
package ru.priridex.cesarcar_home.model.response;

import com.google.gson.annotations.SerializedName;

public class PhoneNumber {

    @SerializedName("Phone")
    public String phone;

    @SerializedName("newPhoneNumber")
    public String newPhone;

    public PhoneNumber() { }

    public String getNewPhone() {
        return newPhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setNewPhone(String newPhone) {
        this.newPhone = newPhone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
