/*
 * Holds one quiz's object id and title and can be passed in an Intent or Bundle as a Parcelable.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the Parse "Quiz" class: its object id and title.
 */
public class Quiz implements Parcelable {
	public String objectId;
	public String title;

	public Quiz(String objectId, String title) {
		this.objectId = objectId;
		this.title = title;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, objectId then title; changing
	 * one order without the other swaps the two strings.
	 */
	protected Quiz(Parcel in) {
		objectId = in.readString();
		title = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(objectId);
		dest.writeString(title);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Quiz> CREATOR = new Creator<Quiz>() {
		public Quiz createFromParcel(Parcel in) {
			return new Quiz(in);
		}

		public Quiz[] newArray(int size) {
			return new Quiz[size];
		}
	};
}
