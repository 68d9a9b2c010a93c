package com.teltelix.sportdv.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The company server's advert set (action 3001): its version and its pictures.
 */
public class Adv implements Serializable {

	private static final long serialVersionUID = 1L;

	private String version;
	private List<Images> images;

	public Adv() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Images> getImages() {
		return images;
	}

	public void setImages(List<Images> images) {
		this.images = images;
	}
}
