/*
 * Carries the paging state of a comments response: a cursor string for the next page and whether
 * more comments exist, parsed from a GSObject, built directly, or moved through a Parcel.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.gigya.socialize.GSObject;

public class AGTCommentsData implements Parcelable {

	boolean hasMore;
	String next = "";

	/**
	 * Must mirror writeToParcel: hasMore as a byte, 1 meaning true, then next.
	 */
	public AGTCommentsData(Parcel in) {

		hasMore = in.readByte() == 1;
		next = in.readString();
	}

	/**
	 * Missing keys fall back to an empty cursor and hasMore false, so a failed parse reads as
	 * having no further page.
	 */
	public AGTCommentsData(GSObject object) {
		try {
			next = object.getString("next", "");
		} catch (Exception e) {
		}

		try {
			hasMore = object.getBool("hasMore", false);

		} catch (Exception e) {
		}

	}

	public AGTCommentsData(String _next, boolean _hasMore) {

		next = _next;
		hasMore = _hasMore;
	}

	public String getNext() {
		return next;
	}

	public Boolean getHasMore() {
		return hasMore;
	}

	public static final Parcelable.Creator<AGTCommentsData> CREATOR = new Parcelable.Creator<AGTCommentsData>() {
		@Override
		public AGTCommentsData createFromParcel(Parcel in) {
			return new AGTCommentsData(in);
		}

		@Override
		public AGTCommentsData[] newArray(int size) {
			return new AGTCommentsData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeByte((byte) (hasMore ? 1 : 0));
		out.writeString(next);
	}

}
