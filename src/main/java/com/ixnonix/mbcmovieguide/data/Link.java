/*
 * Models a link read from JSON through Gson, whose keys carry an @ prefix, with nested child
 * links. It can also pass between Android components as a Parcel.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Link implements Parcelable, Serializable {

	@SerializedName("@length")
	public String length;
	
	@SerializedName("@type")
	public String type;
	
	@SerializedName("@href")
	public String href;
	
	@SerializedName("@caption")
	public String caption;
	
	/**
	 * Child links are written to the parcel as one Serializable value, which works because Link
	 * itself implements Serializable.
	 */
	@SerializedName("link")
	public ArrayList<Link> link;

	@Override
	public int describeContents() {
		return 0;
	}

	public Link() {
		super();
	}

	public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    // De-parcel object
    public Link(Parcel in) {
    	// Fields are read back in the same order writeToParcel writes them; changing one order
    	// without the other shifts every value.
    	length = in.readString();
    	type = in.readString();
    	href = in.readString();
    	caption = in.readString();
    	link = (ArrayList<Link>) in.readSerializable();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(length);
		dest.writeString(type);
		dest.writeString(href);
		dest.writeString(caption);
		dest.writeSerializable(link);
	}
	
}
