package com.teltelix.sportdv.entity;

import java.io.Serializable;

/**
 * The company server's home page entry (action 3001): the picture to show, the page it links
 * to, and its version, which tells when to fetch the picture again.
 */
public class Homepage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;
	private String url;
	private String version;

	public Homepage() {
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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
