package com.fenrozo.hozaifytchrvivox.database;

/**
 * One row of the sound table as the lists and the player use it. position is the track's index
 * in the list it was loaded into.
 */
public class Track {
	private int id;
	private String title;
	private String description;
	private String url;
	private int category;
	private String noOfAya;
	private int position;

	public Track() {
	}

	public Track(int id, String title, String description, String url, int category, String noOfAya, int position) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.url = url;
		this.category = category;
		this.noOfAya = noOfAya;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getNoOfAya() {
		return noOfAya;
	}
}
