/*
 * Caches the amount and period text views of one payment row; both are null until their setters
 * run.
 */
package ru.priridex.cesarcar_home.data.adapter.viewholder;

import android.widget.TextView;

public class ViewHolderPayment {
    public TextView amountView;
    public TextView periodView;

    public TextView getAmountView() {
        return amountView;
    }

    public TextView getPeriodView() {
        return periodView;
    }

    public void setAmountView(TextView amountView) {
        this.amountView = amountView;
    }

    public void setPeriodView(TextView periodView) {
        this.periodView = periodView;
    }
}
