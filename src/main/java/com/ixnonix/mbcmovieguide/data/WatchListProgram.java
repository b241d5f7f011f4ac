/*
 * Represents one watchlisted airing of a program, with start and end time, channel and the id of a
 * calendar reminder event (-1 when none). It moves through the app in three forms: as a Parcel, as
 * a JSON object for storage, and through direct constructors. Its id combines channel and start
 * time, so two entries for the same airing are equal. The id and event id tie it to
 * ProgramProvider's reminder map.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnonix.mbcmovieguide.helpers.Configuration;
import com.ixnonix.mbcmovieguide.helpers.Configuration.MBC_CHANNEL;
import com.nordatec.apps.android.mbcguide.R;

import org.json.JSONObject;

public class WatchListProgram implements Parcelable {

	/**
	 * Identity used by equals and as the reminder map key. It stays null when built from JSON that
	 * lacks an id, and then equals returns false for every argument.
	 */
	String id = null;
	
	AppProgram program = null;
	
	long startTime = 0;
	
	long endTime = 0;
	
	/**
	 * In the JSON and parcel constructors this is overwritten by fromString's result, which is
	 * null for unrecognised text.
	 */
	Configuration.MBC_CHANNEL channel = Configuration.MBC_CHANNEL.MBC2_MEA;
	
	long calendarEventId = -1;
	
	public WatchListProgram(Parcel in) {
    	// Read order must mirror writeToParcel: program, start, end, channel text, event id, id.
    	program = in.readParcelable(getClass().getClassLoader());
    	startTime = in.readLong();
    	endTime = in.readLong();
    	channel = MBC_CHANNEL.fromString(in.readString());
    	calendarEventId = in.readLong();
    	id = in.readString();
    }
	
	public WatchListProgram(AppProgram program, long startTime, MBC_CHANNEL channel) {
		this.program = program;
		this.startTime = startTime;
		this.channel = channel;
		// The id uses the constant name from toString, not the display text. For example, channel
		// MBC2_MEA with start 1000 gives the id MBC2_MEA1000.
		this.id = channel.toString() + String.valueOf(startTime); 
	}

	public WatchListProgram(AppProgram program, long startTime, long endTime, MBC_CHANNEL channel) {
		this(program, startTime, channel);
		this.endTime = endTime;
	}

	/**
	 * Each key is read in its own try, so a missing or malformed key leaves only that field at its
	 * default instead of aborting the rest.
	 */
	public WatchListProgram(JSONObject jsonObject) {
		try {
			program = new AppProgram(jsonObject.getJSONObject("program"));
		} catch (Exception e) {
		}
		
		try {
			startTime = jsonObject.getLong("startTime");
		} catch (Exception e) {
		}
		
		try {
			endTime = jsonObject.getLong("endTime");
		} catch (Exception e) {
		}
		
		try {
			channel = MBC_CHANNEL.fromString(jsonObject.getString("channel"));
		} catch (Exception e) {
		}
		
		try {
			calendarEventId = jsonObject.getLong("calendarEventId");
		} catch (Exception e) {
		}
		
		try {
			id = jsonObject.getString("id");
		} catch (Exception e) {
		}
	}
	
	/**
	 * The channel is stored by its display text, which fromString reads back. The program key is
	 * left out when program is null.
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		
		try {
			if(program != null)
				jsonObject.put("program", program.getJsonObject());
			
			jsonObject.put("startTime", startTime);
			jsonObject.put("endTime", endTime);
			jsonObject.put("channel", channel.getText());
			jsonObject.put("calendarEventId", calendarEventId);
			jsonObject.put("id", id);
			
		} catch (Exception e) {
		}
		
		return jsonObject;
	}
	
	/**
	 * Returns null only if building or printing the JSON throws.
	 */
	public String getJsonString() {
		String s = null;
		try {
			JSONObject json = getJsonObject();
			s = json.toString();
		} catch (Exception e) {
		}
		
		return s;
	}
	
	public String getId() {
		return id;
	}
	
	public long getCalendarEventId() {
		return calendarEventId;
	}

	public void setCalendarEventId(long calendarEventId) {
		this.calendarEventId = calendarEventId;
	}

	public static final Parcelable.Creator<WatchListProgram> CREATOR = new Parcelable.Creator<WatchListProgram>() {
        public WatchListProgram createFromParcel(Parcel in) {
            return new WatchListProgram(in);
        }

        public WatchListProgram[] newArray(int size) {
            return new WatchListProgram[size];
        }
    };

	public static Parcelable.Creator<WatchListProgram> getCreator() {
		return CREATOR;
	}

	public AppProgram getProgram() {
		return program;
	}

	public void setProgram(AppProgram program) {
		this.program = program;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public MBC_CHANNEL getChannel() {
		return channel;
	}

	public void setChannel(MBC_CHANNEL channel) {
		this.channel = channel;
	}
	
	/**
	 * Any channel other than MBC_MAX_MEA, null included, gets the default logo.
	 */
	public int getChannelIconResource() {
		int resChannel = R.drawable.mbc2_logo;
		
		if(channel == MBC_CHANNEL.MBC_MAX_MEA)
			resChannel = R.drawable.mbcmax_logo;
		
		return resChannel;
	}
	
	public int getChannelPlaceholderResource() {
		int resPlaceholder = R.drawable.mbc2_small_placeholder;
		
		if(channel == MBC_CHANNEL.MBC_MAX_MEA)
			resPlaceholder = R.drawable.mbcmax_small_placeholder;
		
		return resPlaceholder;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The nested program is written with flags 0; on read it is restored with this class's
		// class loader.
		dest.writeParcelable(program, 0);
    	dest.writeLong(startTime);
    	dest.writeLong(endTime);
    	dest.writeString(channel.getText());
    	dest.writeLong(calendarEventId);
    	dest.writeString(id);
	}
	
	/**
	 * Equal when the ids match: the id names one airing, its channel and start time. The event id
	 * is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean res = false;
		
		if(obj instanceof WatchListProgram && id != null) {
			res = id.equals(((WatchListProgram)obj).getId());
		}
		
		return res;
	}

}
