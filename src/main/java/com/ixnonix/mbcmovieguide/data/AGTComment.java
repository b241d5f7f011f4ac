/*
 * Holds one comment of a stream, built from a Gigya GSObject response or restored from a Parcel,
 * with its sender and a nested list of replies parsed recursively. Like state and counts change
 * locally through setLiked and addReply. The Parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AGTComment implements Parcelable {

	String id = "";
	String parentId = "";
	String streamId = "";
	String text = "";
	String vote = "";
	String timestamp = "";
	AGTCommentSender sender = null;
	ArrayList<AGTComment> replies = null;
	boolean liked = false;
	int repliesCount = 0;
	int likesCount = 0;
	
	String status = "";

	public AGTComment() {
	}

	/**
	 * Reads in the same order writeToParcel writes; the sender travels as a Serializable and the
	 * replies reuse CREATOR, so nested replies are restored recursively.
	 */
	public AGTComment(Parcel in) {

		id = in.readString();
		parentId = in.readString();
		streamId = in.readString();
		text = in.readString();
		vote = in.readString();
		timestamp = in.readString();
		sender = (AGTCommentSender) in.readSerializable();
		replies = in.createTypedArrayList(CREATOR);
		liked = in.readByte() == 1;
		status = in.readString();
	}

	public AGTComment(GSObject object) {

		// Each key is read in its own try block, so a missing or mistyped value leaves only that
		// field at its default instead of aborting the whole parse.
		try {
			id = object.getString("ID", "");
		} catch (Exception e) {
		}
		try {
			streamId = object.getString("streamId");
		} catch (Exception e) {
		}
		try {
			parentId = object.getString("parentID", "");
		} catch (Exception e) {
		}
		try {
			text = object.getString("commentText", "");
		} catch (Exception e) {
		}
		try {
			// Only the vote value "pos" sets liked; any other vote leaves it false.
			vote = object.getString("vote", "");
			if (vote.equals("pos")) {
				liked = true;
			}
		} catch (Exception e) {
		}
		try {
			timestamp = object.getString("timestamp", "");
		} catch (Exception e) {
		}
		try {
			sender = new AGTCommentSender(object.getObject("sender"));

		} catch (Exception e) {
		}
		
		try {
			status= object.getString("status");
			
		} catch (Exception e) {
		}

		try {
			// For an absent or empty array, replies stays null and repliesCount stays 0; otherwise
			// each element is parsed with this same constructor, so replies of replies are handled
			// at any depth.
			GSArray array = object.getArray("replies");

			if (array != null) {
				if (array.length() > 0) {

					replies = new ArrayList<AGTComment>();
				}
			}

			for (int i = 0; i < array.length(); i++) {
				GSObject objectReply = array.getObject(i);
				AGTComment reply = new AGTComment(objectReply);
				replies.add(reply);
			}
			repliesCount = replies.size();

		} catch (Exception e) {
		}

		try {
			likesCount = object.getInt("posVotes");
		} catch (Exception e) {

		}

	}

	public String getId() {
		return id;
	}

	public String getStreamId() {
		return streamId;
	}

	public String getText() {
		return text;
	}

	public AGTCommentSender getSender() {
		return sender;
	}

	/**
	 * Treats the timestamp as epoch milliseconds and formats it in the default locale and time
	 * zone as day, full month name, year, then 12-hour time with AM/PM; a non-numeric timestamp is
	 * returned unchanged.
	 */
	public String getFormattedDate() {
		String res = timestamp;
		try {

			long millis = Long.parseLong(res);
			Date date = new Date(millis);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"dd MMMM yyyy  hh:mm a", Locale.getDefault());
			res = sdf.format(date);

		} catch (Exception e) {

		}

		return res;

	}

	public ArrayList<AGTComment> getReplies() {

		return replies;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
		// A like adds one to the count and an unlike takes one off.
		likesCount += liked ? 1 : -1;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * Creates the list on first use; a null comment is skipped, but the count is still
	 * resynchronised from the list size.
	 */
	public void addReply(AGTComment comment) {

		if (replies == null) {
			replies = new ArrayList<AGTComment>();
		}
		if (comment != null) {
			replies.add(comment);
		}

		repliesCount = replies.size();

	}

	public int getLikesCount() {
		return likesCount;
	}

	public int getRepliesCount() {

		return repliesCount;
	}

	public String getTimestamp() {
		return timestamp;
	}
	
	public String getStatus() {
		return status;
	}

	public static final Parcelable.Creator<AGTComment> CREATOR = new Parcelable.Creator<AGTComment>() {
		@Override
		public AGTComment createFromParcel(Parcel in) {
			return new AGTComment(in);
		}

		@Override
		public AGTComment[] newArray(int size) {
			return new AGTComment[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeString(id);
		out.writeString(parentId);
		out.writeString(streamId);
		out.writeString(text);
		out.writeString(vote);
		out.writeString(timestamp);
		out.writeSerializable(sender);
		out.writeTypedList(replies);
		out.writeByte((byte) (liked ? 1 : 0));
		out.writeString(status);

	}

}
