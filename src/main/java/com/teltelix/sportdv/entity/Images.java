package com.teltelix.sportdv.entity;

import java.io.Serializable;

/**
 * One advert: its picture and the page it links to.
 */
public class Images implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;
	private String url;

	public Images() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
