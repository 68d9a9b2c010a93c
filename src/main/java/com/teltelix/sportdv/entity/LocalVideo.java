package com.teltelix.sportdv.entity;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * A video file on the phone: downloaded (in Const.VIDEO_PATH, section 1) or cut (in
 * Const.CLIP_PATH, section 2). begainDate is the recording start read from the file name;
 * bitmap is the thumbnail once it is made.
 */
public class LocalVideo {

	private String name;
	private String fpath;
	private String date;
	private Date begainDate;
	public boolean isClipVideo;
	private int section;
	private String size;
	private Bitmap bitmap;
	private boolean bSelect;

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

	public Date getBegainDate() {
		return begainDate;
	}

	public void setBegainDate(Date begainDate) {
		this.begainDate = begainDate;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isbSelect() {
		return bSelect;
	}

	public void setbSelect(boolean bSelect) {
		this.bSelect = bSelect;
	}
}
