/*
 * Shows a fixed three-row list built from parallel arrays held in the adapter: each row gets a
 * label, a count, a time text and an image, all taken from the same index of msg, num, jilu and
 * img.
 */
package com.teltelix.sportdv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltelix.sportdv.R;

public class ListViewAdapter extends BaseAdapter {

	/**
	 * The row count comes from msg, so the other three arrays must have at least as many entries;
	 * each index is one row.
	 */
	private String[] msg = { "拍照", "收藏", "停车记录" };
	private String[] jilu = { "2015-11-3 15:30","", "2015-11-3 15:30"};
	private int[] img={ R.drawable.default_photo, R.drawable.default_photo, R.drawable.default_photo};
	private String[] num={"3","2","34"};
	private LayoutInflater mInflater;
	private TextView des;
	private TextView shijian;
	private ImageView imgs;
	private TextView size;
	
	private Context contexts;

	public ListViewAdapter(Context contexts) {
		super();
		System.out.println("fffffffffffffffffffffffffffff");
		this.contexts = contexts;
		mInflater=LayoutInflater.from(this.contexts);
	}

	@Override
	public int getCount() {
		return msg.length;
	}

	@Override
	public Object getItem(int position) {
		return msg[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null) {
			System.out.println("$$$$$$$");
			// Inflated with no parent, so the inflater does not apply layout parameters from the
			// row's root element.
			convertView=mInflater.inflate(R.layout.zhaopian_item, null);
			holder=new ViewHolder();
			holder.size=(TextView)convertView.findViewById(R.id.size);
			holder.des=(TextView)convertView.findViewById(R.id.des);
			holder.shijian=(TextView)convertView.findViewById(R.id.shijian);
			holder.imgs=(ImageView)convertView.findViewById(R.id.imgs);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		   }
		System.out.println(msg.length+"$$$$$$$");
		// Runs for new and recycled rows alike, so every field is overwritten and no earlier row's
		// text or image survives reuse.
		holder.des.setText(msg[position]);
		holder.size.setText(num[position]);
		holder.shijian.setText(jilu[position]);
		holder.imgs.setImageResource(img[position]);
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView des;
		public ImageView imgs;
		public TextView shijian;
		public TextView size;
	}
	

}
