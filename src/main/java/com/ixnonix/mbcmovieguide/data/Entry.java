package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One news article of the news feed, filled by Gson: its title, text, thumbnail and photo
 * gallery. ItemIndex is the row the list shows it in.
 */
public class Entry implements Parcelable {
	public String title;
	public String content;
	public Link thumbnail;
	public ArrayList<Link> photos;
	public int ItemIndex;

	public Entry() {
	}

	protected Entry(Parcel in) {
		title = in.readString();
		content = in.readString();
		thumbnail = in.readParcelable(Link.class.getClassLoader());
		photos = (ArrayList<Link>) in.readSerializable();
		ItemIndex = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(content);
		dest.writeParcelable(thumbnail, flags);
		dest.writeSerializable(photos);
		dest.writeInt(ItemIndex);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Entry> CREATOR = new Creator<Entry>() {
		public Entry createFromParcel(Parcel in) {
			return new Entry(in);
		}

		public Entry[] newArray(int size) {
			return new Entry[size];
		}
	};
}
