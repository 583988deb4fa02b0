/*
 * Request body holding one contact id, which Gson writes under the JSON key custContactId when
 * serialized.
 */
package ru.priridex.cesarcar_home.model.request.personalcabinet;

import com.google.gson.annotations.SerializedName;

public class DeleteCustContact {

    @SerializedName("custContactId")
    private String custContactId;

    public String getCustContactId() {
        return custContactId;
    }

    public void setCustContactId(String custContactId) {
        this.custContactId = custContactId;
    }
}
