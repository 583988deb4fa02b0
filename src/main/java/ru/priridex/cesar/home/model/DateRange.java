package ru.priridex.cesar.home.model;

import java.util.Calendar;
import java.util.Date;

/**
 * The period of the history list. "From" starts at the beginning of its day and "to" ends at the
 * end of its day, so both chosen days are included; setToDateFull keeps the exact moment.
 */
public class DateRange {

    private Date fromDate;

    private Date toDate;

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fromDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        this.fromDate = calendar.getTime();
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(toDate);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        this.toDate = calendar.getTime();
    }

    public void setToDateFull(Date toDate) {
        this.toDate = toDate;
    }
}
