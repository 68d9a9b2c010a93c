package com.teltelix.sportdv.entity;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * A video file on the phone: downloaded (in Const.VIDEO_PATH, section 1) or cut (in
 * Const.CLIP_PATH, section 2). begainDate is the recording start read from the file name;
 * bitmap is the thumbnail once it is made.
 */
public class LocalVideo extends Item {
	private static final long serialVersionUID = 1L;

	private Date begainDate;
	public boolean isClipVideo;
	private String size;
	private transient Bitmap bitmap;
	private boolean bSelect;

	public Date getBegainDate() {
		return begainDate;
	}

	public void setBegainDate(Date begainDate) {
		this.begainDate = begainDate;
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
