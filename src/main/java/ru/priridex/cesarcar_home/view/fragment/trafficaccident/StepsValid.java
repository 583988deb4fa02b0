/*
 * Carries the four per-step completion flags of the accident-report steps between fragments as a
 * Parcelable, written as one byte per flag.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.os.Parcel;
import android.os.Parcelable;

public class StepsValid implements Parcelable {

    public boolean stepOneValid;
    public boolean stepTwoValid;
    public boolean stepThreeValid;
    public boolean stepFourValid;

    public StepsValid(){

    }

    public boolean getStepFourValid() {
        return stepFourValid;
    }

    public boolean getStepOneValid() {
        return stepOneValid;
    }

    public boolean getStepThreeValid() {
        return stepThreeValid;
    }

    public boolean getStepTwoValid() {
        return stepTwoValid;
    }

    public void setStepOneValid(boolean stepOneValid) {
        this.stepOneValid = stepOneValid;
    }

    public void setStepThreeValid(boolean stepThreeValid) {
        this.stepThreeValid = stepThreeValid;
    }

    public void setStepTwoValid(boolean stepTwoValid) {
        this.stepTwoValid = stepTwoValid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each flag is written as one byte, 1 for true and 0 for false, in the order one to four;
        // the Parcel constructor reads them back in this same order, so both must change together.
        parcel.writeByte((byte) (stepOneValid ? 1 : 0));
        parcel.writeByte((byte) (stepTwoValid ? 1 : 0));
        parcel.writeByte((byte) (stepThreeValid ? 1 : 0));
        parcel.writeByte((byte) (stepFourValid ? 1 : 0));
    }

    /**
     * Parcelable requires this field so that Bundle.getParcelable can rebuild instances; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<StepsValid> CREATOR
            = new Parcelable.Creator<StepsValid>() {
        public StepsValid createFromParcel(Parcel in) {
            return new StepsValid(in);
        }

        public StepsValid[] newArray(int size) {
            return new StepsValid[size];
        }
    };

    public StepsValid(Parcel p) {

        // Any nonzero byte reads as true, so the 1 and 0 bytes from writeToParcel restore the
        // original values.
        stepOneValid = p.readByte() != 0;
        stepTwoValid = p.readByte() != 0;
        stepThreeValid = p.readByte() != 0;
        stepFourValid = p.readByte() != 0;

    }

}
