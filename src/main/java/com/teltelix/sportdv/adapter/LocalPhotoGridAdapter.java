package com.teltelix.sportdv.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.entity.Photo;
import com.teltelix.sportdv.utils.Const;

import java.util.List;

/**
 * The photos saved on the phone (Const.ALBUM_PATH) as a grid in date sections, like the camera's
 * photo grid, each cell showing the photo file itself.
 */
public class LocalPhotoGridAdapter extends RecPhotoGridAdapter {

	public LocalPhotoGridAdapter(Context context, List<Photo> list) {
		super(context, list);
	}

	@Override
	protected String imageUri(Photo photo) {
		return ImageDownloader.Scheme.FILE.wrap(Const.ALBUM_PATH + photo.getName());
	}
}
