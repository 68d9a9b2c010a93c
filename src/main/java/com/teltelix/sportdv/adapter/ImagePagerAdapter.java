/*
 * Feeds a pager-style view with one full-size ImageView per image entry, loading each image
 * through the shared Universal Image Loader instance and reporting taps with the link at the same
 * index. The lists passed in are read by index: icons supplies image paths or URIs and urllist
 * supplies tap targets, so urllist needs at least as many entries as icons. With infinite looping
 * on, the reported count becomes huge and every position is folded back onto the real list.
 */
package com.teltelix.sportdv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.application.CarDvApplication;

import java.util.List;

public class ImagePagerAdapter extends BaseAdapter {

	private List<String> urlTitlesList;
	private List<String> imageIdList;
	private List<String> linkUrlArray;
	private DisplayImageOptions[] options;
	private Context context;
	/**
	 * Set only when icons is non-null; getPosition divides by it when looping is on.
	 */
	private int size;
	private boolean isInfiniteLoop;
	private ImageLoader imageLoader;
	private ItemClickListener mClickListener;

	public ImagePagerAdapter(Context context, List<String> icons, List<String> urllist, List<String> titles, ItemClickListener click) {
		options = new DisplayImageOptions[3];
		this.context = context;
		this.imageIdList = icons;
		if (imageIdList != null) {
			this.size = imageIdList.size();
		}
		this.linkUrlArray = urllist;
		this.urlTitlesList = titles;
		isInfiniteLoop = false;
		imageLoader = ImageLoader.getInstance();
		// Destroying the singleton first clears any earlier configuration, so the init call below
		// applies this context's default configuration instead of being ignored as a repeat
		// initialisation.
		imageLoader.destroy();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		if (CarDvApplication.instance.isMachine) {

		}
		// Indexed by real position in getView; entries 0 and 2 keep bitmaps in memory, entry 1
		// does not, and none of them writes to disk.
		options[0] = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(false).build();
		options[1] = new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisc(false).build();
		options[2] = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(false).build();
		mClickListener = click;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : imageIdList.size();
	}

	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// For example, with three images and looping on, position 7 maps to 7 % 3 = 1.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// The bare ImageView is the whole item view; the holder stored in its tag lets a
			// recycled view be reused without rebuilding it.
			view = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Positions 0, 1 and 2 each use their own options entry and every later position falls
		// back to options[0]; position 5 uses options[0]. Local paths are wrapped as file URIs;
		// entries that are already URIs (drawable://) are shown as they are.
		String image = imageIdList.get(getPosition(position));
		imageLoader.displayImage(ImageDownloader.Scheme.ofUri(image) == ImageDownloader.Scheme.UNKNOWN
				? ImageDownloader.Scheme.FILE.wrap(image) : image,
				 holder.imageView,
				getPosition(position) > 2 ? options[0] : options[getPosition(position)]);
		// A new listener is set on each bind, so a recycled view always reports the link for the
		// position it currently shows.
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String  url = linkUrlArray.get(getPosition(position));
				if (mClickListener != null) {
					mClickListener.onClick(url);
				}
			}
		});

		return view;
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * @return the isInfiniteLoop
	 */
	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * @param isInfiniteLoop
	 *            the isInfiniteLoop to set
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	public interface ItemClickListener {
		public void onClick(String url);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not an entry from the lists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
