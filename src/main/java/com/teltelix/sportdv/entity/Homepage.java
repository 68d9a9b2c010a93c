package com.teltelix.sportdv.entity;

/**
 * The company server's home page entry (action 3001): the picture to show and the page it links
 * to, as an advert has them, and its version, which tells when to fetch the picture again.
 */
public class Homepage extends Images {
	private static final long serialVersionUID = 1L;

	private String version;

	public Homepage() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
