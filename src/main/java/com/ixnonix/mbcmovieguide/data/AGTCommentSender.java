/*
 * Describes the author of a comment: avatar and profile URLs, login provider, display name and the
 * isSelf flag. It is both Parcelable and Serializable because AGTComment writes it into its own
 * parcel with writeSerializable.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.gigya.socialize.GSObject;

import java.io.Serializable;

public class AGTCommentSender implements Parcelable, Serializable {

	/**
	 * Fixes the serialized form's version, so senders written by one build deserialize in another
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8749833645833563833L;

	String photoUrl = "";
	String profileUrl = "";
	String loginProvider = "";
	String name = "";
	boolean self = false;

	/**
	 * Reads fields in the order writeToParcel writes them: four strings, then self as a byte where
	 * 1 means true.
	 */
	public AGTCommentSender(Parcel in) {

		photoUrl = in.readString();
		profileUrl = in.readString();
		loginProvider = in.readString();
		name = in.readString();
		self = in.readByte() == 1;
	}

	/**
	 * Each key is read separately with an empty or false fallback, and any exception leaves just
	 * that field at its default.
	 */
	public AGTCommentSender(GSObject object) {

		try {
			photoUrl = object.getString("photoURL", "");
		} catch (Exception e) {

		}
		try {
			profileUrl = object.getString("profileURL", "");
		} catch (Exception e) {

		}
		try {
			loginProvider = object.getString("loginProvider", "");
		} catch (Exception e) {

		}

		try {
			name = object.getString("name", "");
		} catch (Exception e) {

		}

		try {
			self = object.getBool("isSelf", false);
		} catch (Exception e) {

		}

	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public String getLoginProvider() {
		return loginProvider;
	}

	public String getName() {
		return name;
	}

	public boolean isSelf() {
		return self;
	}

	public static final Parcelable.Creator<AGTCommentSender> CREATOR = new Parcelable.Creator<AGTCommentSender>() {
		@Override
		public AGTCommentSender createFromParcel(Parcel in) {
			return new AGTCommentSender(in);
		}

		@Override
		public AGTCommentSender[] newArray(int size) {
			return new AGTCommentSender[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(photoUrl);
		out.writeString(profileUrl);
		out.writeString(loginProvider);
		out.writeString(name);
		out.writeByte((byte) (self ? 1 : 0));

	}

}
