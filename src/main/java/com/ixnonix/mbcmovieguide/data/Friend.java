package com.ixnonix.mbcmovieguide.data;

/**
 * A Facebook friend: id, display name and picture URL.
 */
public class Friend {
	public String id;
	public String name;
	public String imgUrl;

	public Friend(String id, String name, String imgUrl) {
		this.id = id;
		this.name = name;
		this.imgUrl = imgUrl;
	}
}
