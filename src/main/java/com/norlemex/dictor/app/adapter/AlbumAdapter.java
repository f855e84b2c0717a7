/*
 * Shows album images with their descriptions in a grid. It can add one trailing cell with an
 * add-photo image, whose purpose is to let the user add an entry. FinalBitmap loads each image URL
 * into the cell's TextView.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlemex.afinal.FinalBitmap;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.Album;

import java.util.List;

/**
 * 相册列表
 */
public class AlbumAdapter extends BaseAdapter {

	private List<Album> list;
	private Context context;
	/**
	 * When true, getCount reports one extra cell past the albums, and getView draws that cell as
	 * the add button.
	 */
	private boolean isAdd;
	private FinalBitmap bitMap;

	public AlbumAdapter(Context _context, List<Album> _list) {
		context = _context;
		list = _list;
		bitMap = FinalBitmap.create(context);
	}
	
	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}
	
	@Override
	public int getCount() {
		// Example: with three albums and isAdd set, the count is 4 and position 3 is the add cell.
		return isAdd?list.size()+1:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.adapter_dictor_experts_style, null);
		TextView image=(TextView) v.findViewById(R.id.imageView);
		final TextView desc_text=(TextView) v.findViewById(R.id.desc_text);
		
		// A position below list.size() is a real album. Any position past that is the extra add
		// cell, which gets the add-photo background and an empty description.
		if (position<=(list.size()-1)) {
			Album album = list.get(position);
			bitMap.display(image,album.getImageUrl());
			image.setText("");
			desc_text.setText(album.getDesc());
		}else {
			image.setBackgroundResource(R.drawable.icon_add_photo_pressed);
			desc_text.setText("");
		}
		
		return v;
	}
	
}
