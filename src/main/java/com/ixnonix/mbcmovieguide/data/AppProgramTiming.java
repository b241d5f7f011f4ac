/*
 * Describes when a program airs on one channel: a channel, a start and end date in milliseconds,
 * and a list of AppProgramDayTime slots. It is filled from dd/MM/yyyy date strings, from JSON with
 * the keys channel, start, end and times, or from a Parcel. It is written back to JSON and to a
 * Parcel in the matching layouts. Slots are nested in JSON as strings, the same way AppProgram
 * nests its timings.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnonix.mbcmovieguide.helpers.Configuration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppProgramTiming implements Parcelable {

    /**
     * MBC2_MEA is kept when the channel text is missing or fromString throws.
     */
    Configuration.MBC_CHANNEL channel = Configuration.MBC_CHANNEL.MBC2_MEA;
    long startDate = 0;
    long endDate = 0;
    /**
     * Set only when setStartDate parses its text; JSON and Parcel construction leave it null.
     */
    String strStartDate;
    ArrayList<AppProgramDayTime> arrayDayTimes = null;

    /**
     * Reads in the order writeToParcel writes: channel text, start date, end date, then the slot
     * list.
     */
    @SuppressWarnings("unchecked")
    public AppProgramTiming(Parcel parcel) {
        channel = Configuration.MBC_CHANNEL.fromString(parcel.readString());
        startDate = parcel.readLong();
        endDate = parcel.readLong();
        arrayDayTimes = (ArrayList<AppProgramDayTime>) parcel.readArrayList(getClass().getClassLoader());
    }

    /**
     * Each setter swallows its own parse errors, so a bad date string leaves that date at 0 and a
     * bad channel keeps the default.
     */
    public AppProgramTiming(String channel, String startDate, String endDate,
                            ArrayList<AppProgramDayTime> arrayDayTimes) {
        setChannel(channel);
        setStartDate(startDate);
        setEndDate(endDate);
        this.arrayDayTimes = arrayDayTimes;
    }

    public AppProgramTiming(JSONObject jsonObject) {
        try {
            channel = Configuration.MBC_CHANNEL.fromString(jsonObject.getString("channel"));
        } catch (Exception e) {
        }
        try {
            startDate = jsonObject.getLong("start");
        } catch (Exception e) {
        }
        try {
            endDate = jsonObject.getLong("end");
        } catch (Exception e) {
        }
        // Each slot is an embedded JSON string parsed again into a JSONObject. A failure stops the
        // loop and keeps the slots read before it, without logging.
        try {
            JSONArray temp = jsonObject.getJSONArray("times");
            if (temp != null) {
                arrayDayTimes = new ArrayList<AppProgramDayTime>();
                for (int i = 0; i < temp.length(); i++) {
                    String jsonStr = temp.getString(i);
                    JSONObject jsonTemp = new JSONObject(jsonStr);
                    arrayDayTimes.add(new AppProgramDayTime(jsonTemp));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes start and end even when they are 0, writes channel only when it is set, and adds the
     * slots as their JSON strings.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (channel != null) {
                jsonObject.put("channel", channel.getText());
            }
            jsonObject.put("start", startDate);
            jsonObject.put("end", endDate);
            if (arrayDayTimes != null) {
                JSONArray temp = new JSONArray();
                for (AppProgramDayTime time : arrayDayTimes) {
                    String str = time.getJsonString();
                    temp.put(str);
                }
                jsonObject.put("times", temp);
            }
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

    public Configuration.MBC_CHANNEL getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        try {
            this.channel = Configuration.MBC_CHANNEL.fromString(channel);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the stored date when bGMT is true and otherwise converts it with
     * Configuration.convertToLocal.
     */
    public long getStartDate(boolean bGMT) {
        return (bGMT ? startDate : Configuration.convertToLocal(startDate));
    }

    public String getStrStartDate() {
        return strStartDate;
    }

    /**
     * strStartDate is assigned after parsing, so it changes only when getDateMS returns without
     * throwing.
     */
    public void setStartDate(String startDate) {
        try {
            this.startDate = Configuration.getDateMS(startDate, "dd/MM/yyyy", "/", false);
            strStartDate = startDate;
        } catch (Exception e) {
        }
    }

    public long getEndDate(boolean bGMT) {
        return (bGMT ? endDate : Configuration.convertToLocal(endDate));
    }

    /**
     * Parses with the same dd/MM/yyyy pattern as setStartDate but keeps no text copy.
     */
    public void setEndDate(String endDate) {
        try {
            this.endDate = Configuration.getDateMS(endDate, "dd/MM/yyyy", "/", false);
        } catch (Exception e) {
        }
    }

    public ArrayList<AppProgramDayTime> getArrayDayTimes() {
        return arrayDayTimes;
    }

    public void setArrayDayTimes(ArrayList<AppProgramDayTime> arrayDayTimes) {
        this.arrayDayTimes = arrayDayTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The channel is written as its text and read back through fromString.
        parcel.writeString(this.channel.getText());
        parcel.writeLong(this.startDate);
        parcel.writeLong(this.endDate);
        parcel.writeList(arrayDayTimes);
    }

    public static final Creator<AppProgramTiming> CREATOR = new Creator<AppProgramTiming>() {
        @Override
        public AppProgramTiming createFromParcel(Parcel parcel) {
            return new AppProgramTiming(parcel);
        }

        @Override
        public AppProgramTiming[] newArray(int size) {
            return new AppProgramTiming[size];
        }
    };

}
