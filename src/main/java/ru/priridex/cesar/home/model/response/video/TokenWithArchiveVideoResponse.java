/*
 * Models a reply with two strings, "success" and "token", filled by Gson into the public fields.
 * The token is stored under the Java name tokenUrl. Instances are Parcelable: writeToParcel emits
 * success and then tokenUrl, and the Parcel constructor reads them back in that same order. equals
 * and hashCode both use the pair, so two replies match only when both strings match, with null
 * equal to null.
 */
package ru.priridex.cesar.home.model.response.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class TokenWithArchiveVideoResponse implements Parcelable {

    @SerializedName("success")
    public String success;
    @SerializedName("token")
    public String tokenUrl;

    public TokenWithArchiveVideoResponse() {
    }

    public String getSuccess() {
        return success;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof TokenWithArchiveVideoResponse)) return false;
        final TokenWithArchiveVideoResponse that = (TokenWithArchiveVideoResponse) o;
        // Both fields must match; for example, the same success with tokens "a" and "b" compares
        // as not equal.
        return Objects.equals(getSuccess(), that.getSuccess()) &&
               Objects.equals(getTokenUrl(), that.getTokenUrl());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSuccess(), getTokenUrl());
    }

    public void setSuccess(final String success) {
        this.success = success;
    }

    public void setTokenUrl(final String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order, success first and then tokenUrl, is the contract with the Parcel
     * constructor. Swapping either side would silently exchange the two values after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
        dest.writeString(this.tokenUrl);
    }


    public TokenWithArchiveVideoResponse(Parcel in) {
        this.success = in.readString();
        this.tokenUrl = in.readString();
    }

    public static final Creator<TokenWithArchiveVideoResponse> CREATOR = new Creator<TokenWithArchiveVideoResponse>() {
        @Override
        public TokenWithArchiveVideoResponse createFromParcel(Parcel source) {
            return new TokenWithArchiveVideoResponse(source);
        }

        @Override
        public TokenWithArchiveVideoResponse[] newArray(int size) {
            return new TokenWithArchiveVideoResponse[size];
        }
    };


}
