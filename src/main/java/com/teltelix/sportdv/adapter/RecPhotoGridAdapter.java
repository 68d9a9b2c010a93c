/*
 * Both views of a cell read the same shared list at the same position: getView shows the image at
 * imageUri, and getHeaderView shows that photo's date. The list's order must keep each section's
 * photos together under one date, because a header shows the date of the photo at its position. A
 * subclass changes only imageUri, as LocalPhotoGridAdapter does to show files on the phone.
 */
package com.teltelix.sportdv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.entity.Photo;
import com.teltelix.sportdv.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * The camera's photos as a grid in date sections: the header id is the photo's section and the
 * header shows its date. Each cell shows the camera's thumbnail of the photo, the photo's URL
 * with "?custom=1&cmd=4001", loaded by the image loader.
 */
public class RecPhotoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private List<Photo> list;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	public RecPhotoGridAdapter(Context context, List<Photo> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		// The default photo shows while a cell loads and when loading fails; memory and disk
		// caching let cells scrolled back into view skip another fetch, and RGB_565 takes two
		// bytes a pixel.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_photo)
				.showImageOnFail(R.drawable.default_photo)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids follow list order rather than the photo.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On first inflation the ImageView is stored in the view's tag, and a recycled view reuses
		// it without another findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_grid_item, parent, false);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.view_photo_grid_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is requested on every bind, so a recycled cell is pointed at its new photo
		// rather than keeping the old one.
		ImageLoader.getInstance().displayImage(imageUri(list.get(position)), holder.mImageView, options);
		return convertView;
	}

	/** The image a cell shows: the camera's thumbnail of the photo. */
	protected String imageUri(Photo photo) {
		// A photo at A:\CARDV\PHOTO\x.JPG gives hostString +
		// "/CARDV/PHOTO/x.JPG?custom=1&cmd=4001".
		return photo.serverFilePath() + "?custom=1&cmd=4001";
	}

	@Override
	public long getHeaderId(int position) {
		// Positions that share a section share a header id.
		return list.get(position).getSection();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_header, parent, false);
			holder = new HeaderViewHolder();
			holder.mTextView = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// Reads the date of the photo at this position.
		holder.mTextView.setText(list.get(position).getDate());
		return convertView;
	}

	private static class ViewHolder {
		ImageView mImageView;
	}

	private static class HeaderViewHolder {
		TextView mTextView;
	}
}
