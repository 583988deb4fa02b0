/*
 * Mutable detector name and on/off status, with the status mapped to a drawable and to a localized
 * label through the Status enum.
 */
package ru.priridex.cesar.home.model;

import ru.priridex.cesar.home.MyApp;
import ru.priridex.cesar.home.R;

public class DetectorItemModel {
    private String name;

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Both status getters delegate to the enum and throw NullPointerException while status is
     * unset, as it is after the no-argument constructor.
     */
    public int getStatusImageResource() {
        return status.toImageResource();
    }

    public String getStatusString() {
        return status.toString();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    private Status status;

    public DetectorItemModel(){}

    public DetectorItemModel(String name, Status status) {
        this.name = name;
        this.status = status;
    }

    public enum Status{
        ON, OFF;

        /**
         * ON maps to the green check drawable and OFF to the red one; the trailing throw cannot be
         * reached with these two constants and only satisfies the compiler's need for a return.
         */
        public int toImageResource() {
            switch (this) {
                case ON:
                    return R.drawable.check_green;
                case OFF:
                    return R.drawable.check_red;
            }
            throw new RuntimeException("unknow state exception");
        }

        @Override
        public String toString() {
            switch (this) {
                case ON:
                    return MyApp.instance.getString(R.string.detector_on);
                case OFF:
                    return MyApp.instance.getString(R.string.detector_off);
            }
            throw new RuntimeException("unknow state exception");
        }
    }
}
