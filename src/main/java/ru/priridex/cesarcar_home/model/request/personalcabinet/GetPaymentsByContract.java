package ru.priridex.cesarcar_home.model.request.personalcabinet;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the payment history of one contract; only the contract id is sent, under the
 * key contractId.
 */
public class GetPaymentsByContract {

    @SerializedName("contractId")
    private String contractId;

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }
}
