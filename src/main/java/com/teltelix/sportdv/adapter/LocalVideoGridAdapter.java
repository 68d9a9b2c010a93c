/*
 * Binds a list of local video entries to a grid with section headers and keeps the selection state
 * used when videos are picked for deletion. Each cell shows the entry's stored thumbnail bitmap,
 * its start date and time, and its size text. In delete mode, selection lives in two places that
 * the methods keep in step: the select flag on each LocalVideo and mSelectFiles. A cell's checkbox
 * asks mItemInfo, using the position stored in its tag, whether to show a mark, and after
 * selection or data changes the owning activity's grid view is redrawn.
 */
package com.teltelix.sportdv.adapter;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.activity.LocalVideoThumbNailActivity;
import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.entity.LocalVideo;
import com.teltelix.sportdv.utils.Const;
import com.teltelix.sportdv.utils.Tools;
import com.teltelix.sportdv.view.ItemCheckBoxView;
import com.teltelix.sportdv.view.MyImageView;
import com.teltelix.sportdv.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.VLCUtil;

public class LocalVideoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private List<LocalVideo> list;
	private LayoutInflater mInflater;
	/**
	 * Overwritten with the width and height reported by each cell's image view when it is
	 * measured.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	private GridView mGridView;
	private LocalVideoThumbNailActivity mContext;
	public static final int NORMAL_MODE = 0;
	public static final int DELETE_MODE = 1;
	// 列表模式
	private int mMode = NORMAL_MODE;
	private LinkedList<LocalVideo> mSelectFiles;

	public LocalVideoGridAdapter(LocalVideoThumbNailActivity context, List<LocalVideo> list, GridView gridView) {
		mContext = context;
		this.list = list;
		mInflater = LayoutInflater.from(context);
		this.mGridView = gridView;
		mSelectFiles = new LinkedList<LocalVideo>();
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
		return position;
	}
	
	public void setMode(int mode) {
		mMode = mode;
	}
	public ItemCheckBoxView.CheckInfoListener mItemInfo = new ItemCheckBoxView.CheckInfoListener() {
		@Override
		public boolean isChecked(ItemCheckBoxView checkBox) {
			// Reports every box as checked; the per-item answer comes from isVisible below.
			return true;
		}

		@Override
		public boolean isVisible(ItemCheckBoxView checkBox) {
			if (mMode == NORMAL_MODE)
				return false;
			// The tag is the position set in getView during delete mode; a missing tag, or one
			// past the end of the list, reports no mark.
			Integer pos = (Integer)checkBox.getTag();
			if (pos == null || pos >= getCount())
				return false;
			LocalVideo item = (LocalVideo) getItem(pos);
			return isSelected(item);
		}
	};
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.local_videogrid_item, parent, false);
			// When CarDvApplication.instance.isMachine is set, the thumbnail's height is replaced
			// with the value from Tools.getGirdItemHeigh().
			if (CarDvApplication.instance.isMachine) {
				ImageView mImageView = (ImageView) convertView.findViewById(R.id.imggrid_item);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
				lp.height = Tools.getGirdItemHeigh();
				mImageView.setLayoutParams(lp);
			}
			viewHolder.mImageView = (MyImageView) convertView.findViewById(R.id.imggrid_item);
			viewHolder.ivCheckbox = (ItemCheckBoxView) convertView.findViewById(R.id.check_box);
			viewHolder.ivCheckbox.setCheckInfoListener(mItemInfo);
			viewHolder.dataTextView = (TextView) convertView.findViewById(R.id.local_video_date);
			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.local_video_time);
			viewHolder.sizeTextView = (TextView) convertView.findViewById(R.id.local_video_size);

			viewHolder.mPositon = position;
			convertView.setTag(viewHolder);

			// 利用监听器，返回ImageView的宽和高
			viewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}

			});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is reset on every bind because views are recycled; the position tag is
		// refreshed only in delete mode, where isVisible needs it.
		if (mMode == NORMAL_MODE) {
			viewHolder.ivCheckbox.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.ivCheckbox.invalidate();
			viewHolder.ivCheckbox.setVisibility(View.VISIBLE);
			viewHolder.ivCheckbox.setTag(position);
		}
		viewHolder.mImageView.setTag(list.get(position));
		
		String path = Const.VIDEO_PATH +list.get(position).getName();
		path = ImageDownloader.Scheme.FILE.wrap(path);
		LocalVideo item = list.get(position);
		SimpleDateFormat formatter2 = new SimpleDateFormat ("yyyy/MM/dd");
		SimpleDateFormat formatter3 = new SimpleDateFormat ("HH:mm:ss");
		// A missing start date falls back to the current time, so the cell never shows empty date
		// fields.
		if (item.getBegainDate() != null) {
			Date begainDate = item.getBegainDate();
			viewHolder.dataTextView.setText(formatter2.format(begainDate));
			viewHolder.timeTextView.setText(formatter3.format(begainDate));
		} else {
			Date begainDate = new Date();
			viewHolder.dataTextView.setText(formatter2.format(begainDate));
			viewHolder.timeTextView.setText(formatter3.format(begainDate));
		}
			
		String  size = item.getSize();
		if (size == null) size = "";
		viewHolder.sizeTextView.setText(size);
		// Only a bitmap already held by the item is shown; otherwise the placeholder is set, so a
		// recycled cell does not keep the previous item's thumbnail.
		if(item.getBitmap() != null) {
			viewHolder.mImageView.setImageBitmap(item.getBitmap());
		} else {
			viewHolder.mImageView.setImageResource(R.drawable.plugin_camera_no_pictures);
		}
		return convertView;
	}
	/**
	 * Outside delete mode every item reads as unselected, whatever its flag says.
	 */
	private boolean isSelected(LocalVideo item) {
		if (mMode == DELETE_MODE)
			return item.isbSelect();
		else
			return false;
	}

	private void setSelect(LocalVideo item, boolean bSelect) {
		// Nothing happens when the requested state already holds, which keeps mSelectFiles free of
		// duplicate entries.
		if (bSelect != this.isSelected(item)) {
			if (mMode == DELETE_MODE) {
				item.setbSelect(bSelect);
				if(bSelect)
					mSelectFiles.add(item);
				else
					mSelectFiles.remove(item);
			}
			this.notifyDataSetChanged();
			mContext.getBucketListView().postInvalidate();
		}
	}
	/**
	 * Toggles the item at pos; calls outside delete mode are ignored.
	 */
	public void setItemSelected(int pos) {
		if (mMode == DELETE_MODE) {
			LocalVideo item = (LocalVideo) getItem(pos);
			setSelect(item, !isSelected(item));
		}
	}
	private static class ViewHolder {
		MyImageView mImageView;
		ItemCheckBoxView ivCheckbox; //选择框
		TextView dataTextView;
		TextView timeTextView;
		TextView sizeTextView;
		int mPositon;
	}
	
	public Bitmap getVideoThumbnail(String filePath) {

		Display display = mContext.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);// 或得分辨率
		float mDensity = metrics.density;
		Bitmap bitmap = null;

		// The size is 120 by 75 density-independent pixels; at density 2.0 that is 240 by 150
		// pixels, or 144000 bytes in ARGB_8888.
		int mWidth = (int) (120 * mDensity);
		int mHeight = (int) (75 * mDensity);
		// A LibVLC instance is created for each call and released below once the thumbnail bytes
		// have been read.
		LibVLC mLibVlc = new LibVLC(mContext);

		bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

		Media media = new Media(mLibVlc, filePath);
		byte[] b = VLCUtil.getThumbnail(media, mWidth, mHeight);
		media.release();
		mLibVlc.release();

		// The bytes are copied as raw pixels, so they must hold at least width times height times
		// four bytes; with no data, the blank bitmap is returned.
		if (b != null && b.length > 0) {
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(b));
		}

		return bitmap;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.grid_header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		LocalVideo video = list.get(position);
		int id = R.string.local_video;
		// Section 1 gets the local video title and any other section gets the clip title.
		if (video.getSection() != 1) {
			id = R.string.clip_title;
		}
		mHeaderHolder.mTextView.setText(id);
		return convertView;
	}

	public static class HeaderViewHolder {
		public TextView mTextView;
	}

	@Override
	public long getHeaderId(int position) {
		// Items sharing a section value share a header id.
		return list.get(position).getSection();
	}
	
	/**
	 * The item is found with indexOf, so it is matched by equals; the replacement stays at the
	 * same index, and an item not in the list changes nothing.
	 */
	public synchronized void update(LocalVideo item) {
		int  pos = list.indexOf(item);
		if (pos != -1) {
			list.remove(pos);
			list.add(pos, item);
			notifyDataSetChanged();//更新数据
			mContext.getBucketListView().invalidateViews();//更新界面
		}
	}
	
	public boolean isSelectAll() {
		// Compares counts only; with an empty list and no selection it returns true.
		return mSelectFiles.size() == list.size();
	}
	public void initDeleteMode() {
		// Clears the flags and the selection without notifying the view.
		mSelectFiles.clear();
		for (ListIterator<LocalVideo> it = list.listIterator(); it.hasNext();) {
			LocalVideo videoItem = it.next();
			videoItem.setbSelect(false);
		}
	}
	public void selectDeleteAll(boolean select) {
		// The selection is rebuilt from scratch, so selecting all never duplicates entries already
		// chosen.
		mSelectFiles.clear();
		for(ListIterator<LocalVideo> it = list.listIterator(); it.hasNext();) {
			LocalVideo videoItem = it.next();
			videoItem.setbSelect(select);
			if (select)
				mSelectFiles.add(videoItem);
		}
		notifyDataSetChanged();
		mContext.getBucketListView().postInvalidate();
	}
	
	public LinkedList<LocalVideo> getDeleteFileList() {
		// Returns the adapter's own list, not a copy, so changes made by the caller change the
		// selection.
		return mSelectFiles;
	}
}
