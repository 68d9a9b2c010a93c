package com.teltelix.sportdv.entity;

import com.teltelix.sportdv.utils.Const;

import java.io.Serializable;

/**
 * A file on the camera's card as its 3015 list gives it: NAME, FPATH (e.g.
 * A:\CARDV\PHOTO\x.JPG), the TIME text, and the day (yyyy/MM/dd) it is grouped under, with the
 * number of that group's header.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fpath;
	private String date;
	private String time;
	private int section;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFpath() {
		return fpath;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	/**
	 * The file's http address on the camera: the drive letter is dropped and the backslashes
	 * become slashes, so A:\CARDV\PHOTO\x.JPG gives hostString + "/CARDV/PHOTO/x.JPG".
	 */
	public String serverFilePath() {
		String path = fpath.substring(fpath.indexOf(':') + 1).replace('\\', '/');
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return Const.hostString + path;
	}
}
