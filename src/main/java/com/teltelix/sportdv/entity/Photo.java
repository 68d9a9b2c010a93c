/*
 * Item subclass whose equality and hash depend only on the file path, so photos with the same path
 * count as duplicates in sets and maps even when their other fields differ.
 */
package com.teltelix.sportdv.entity;

import java.io.Serializable;

/**
 * 图片实体类
 */
public class Photo extends Item implements Serializable{
	
	private static final long serialVersionUID = 7328493133206853070L;

	public Photo(){
	}
	
	/**
	 * Copies the name, path, date, time and section from any Item, turning it into a Photo.
	 */
	public Photo(Item item ){
		setName(item.getName());
		setFpath(item.getFpath());
		setDate(item.getDate());
		setTime(item.getTime());
		setSection(item.getSection());
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getFpath() == null) ? 0 : getFpath().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a Photo never equals a plain Item.
		if (getClass() != obj.getClass())
			return false;
		Photo other = (Photo) obj;
		if (getFpath() == null) {
			if (other.getFpath() != null)
				return false;
		} else if (!getFpath().equals(other.getFpath()))
			return false;
		return true;
	}

}
