package com.teltelix.sportdv.entity;

import java.io.Serializable;

/**
 * A video on the camera's card, with what the lists and the download show about it. progress is
 * the download state: -1 none, 0-99 running, 100 and above done (150 finished, 200 stopped).
 */
public class Video extends Item implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The file's length in bytes, as the camera's SIZE text. */
	private String size;
	private String timecode;
	private String attr;
	/** The small copy of a recording (its name's stem ends in V). */
	private boolean littleVideo;
	/** 1 front camera (stem ends in A), 2 rear camera (B), 0 otherwise. */
	public int doubleVideoType;
	private int progress = -1;
	/** Index in the list the adapter shows. */
	private int position;
	private boolean bSelect;
	private boolean complete;

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTimecode() {
		return timecode;
	}

	public void setTimecode(String timecode) {
		this.timecode = timecode;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public boolean isLittleVideo() {
		return littleVideo;
	}

	public void setLittleVideo(boolean littleVideo) {
		this.littleVideo = littleVideo;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isbSelect() {
		return bSelect;
	}

	public void setbSelect(boolean bSelect) {
		this.bSelect = bSelect;
	}

	/** Set when its download reaches 100. */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	/**
	 * The video's http address on the camera, from FPATH: A:\CARDV\MOVIE\x.MOV gives
	 * hostString + "/CARDV/MOVIE/x.MOV".
	 */
	public String pathOnSever() {
		return serverFilePath();
	}

	/**
	 * For a small copy (name like 2016_0823_101500_001V.MOV), the name of the recording it
	 * belongs to (2016_0823_101500_001.MOV); null for any other name.
	 */
	public String originName() {
		String name = getName();
		if (name == null) {
			return null;
		}
		int dot = name.indexOf('.');
		String stem = dot >= 0 ? name.substring(0, dot) : name;
		if (stem.length() > 1 && stem.endsWith("V")) {
			return stem.substring(0, stem.length() - 1)
					+ (dot >= 0 ? name.substring(dot) : "");
		}
		return null;
	}
}
