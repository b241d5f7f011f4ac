/*
 * Holds one airing slot as start and end times in milliseconds, kept as GMT, with optional display
 * strings. It is written to JSON under the keys start and end and to a Parcel as two longs; the
 * display strings go in neither. The time setters call checkIfEndNextDay so that an end earlier
 * than the start is moved a day on, while the constructors store values as given.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnonix.mbcmovieguide.helpers.Configuration;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class AppProgramDayTime implements Parcelable {

    long startTime = 0;
    long endTime = 0;
    String strStartTime;
    String strEndTime;

    public AppProgramDayTime(long start, long end) {
        startTime = start;
        endTime = end;
    }

    public AppProgramDayTime(Parcel parcel) {
        startTime = parcel.readLong();
        endTime = parcel.readLong();
    }

    /**
     * A missing or non-numeric start or end key leaves that time at 0.
     */
    public AppProgramDayTime(JSONObject jsonObject) {
        try {
            startTime = jsonObject.getLong("start");
        } catch (Exception e) {
        }
        try {
            endTime = jsonObject.getLong("end");
        } catch (Exception e) {
        }
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("start", startTime);
            jsonObject.put("end", endTime);
        } catch (Exception e) {
        }

        return jsonObject;
    }

    public String getJsonString() {
        String jsonStr = null;
        try {
            jsonStr = getJsonObject().toString();
        } catch (Exception e) {
        }

        return jsonStr;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStrStartTime() {
        return strStartTime;
    }

    public String getStrEndTime() {
        return strEndTime;
    }

    public void setStrStartTime(String strStartTime) {
        this.strStartTime = strStartTime;
    }

    public void setStrEndTime(String strEndTime) {
        this.strEndTime = strEndTime;
    }

    /**
     * Returns the stored value when bGMT is true and converts it with Configuration.convertToLocal
     * otherwise.
     */
    public long getStartTime(boolean bGMT) {
        return (bGMT ? getStartTime() : Configuration.convertToLocal(startTime));
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
        checkIfEndNextDay();
    }

    /**
     * The string setters also run the check, though it compares only the millisecond fields.
     */
    public void setStringStartTime(String strStartTime) {
        this.strStartTime = strStartTime;
        checkIfEndNextDay();
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        checkIfEndNextDay();
    }

    public void setStringEndTime(String strEndTime) {
        this.strEndTime = strEndTime;
        checkIfEndNextDay();
    }

    // An end before the start means the slot runs past midnight, so move the end to the next day
    public void checkIfEndNextDay() {
        try {
            // Adds one day per call in a GMT calendar. A start of 79200000 (22:00) with an end of
            // 3600000 (01:00) gives an end of 90000000 (01:00 the next day). An end more than a
            // day before the start is still earlier after one call.
            if (endTime < startTime) {
                Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                cal.setTimeInMillis(endTime);
                cal.add(Calendar.DATE, 1);
                this.endTime = cal.getTimeInMillis();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the two longs are parcelled, in the order the Parcel constructor reads them.
        parcel.writeLong(this.startTime);
        parcel.writeLong(this.endTime);
    }

    public static final Creator<AppProgramDayTime> CREATOR = new Creator<AppProgramDayTime>() {
        @Override
        public AppProgramDayTime createFromParcel(Parcel parcel) {
            return new AppProgramDayTime(parcel);
        }

        @Override
        public AppProgramDayTime[] newArray(int size) {
            return new AppProgramDayTime[size];
        }
    };

}
