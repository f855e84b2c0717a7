/*
 * Adapter whose rows show report images. Each getView asks FinalBitmap to put the row's report_url
 * into its ImageView, which shows cached bitmaps at once and loads the others in the background.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norlemex.afinal.FinalBitmap;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.CheckItemsBean;

import java.util.List;

/**
 * 检查报告图片
 */
public class CheckItemsAdapter extends BaseAdapter {

	private List<CheckItemsBean> list;
	private Context context;
	private FinalBitmap bitMap;

	public CheckItemsAdapter(Context _context, List<CheckItemsBean> _list) {
		context = _context;
		list = _list;
		// One FinalBitmap per adapter. Its cache is static, so images loaded through any instance
		// are reused here.
		bitMap = FinalBitmap.create(context);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_checkitems_list, null);
		}
		ImageView check_items_img = (ImageView) convertView.findViewById(R.id.check_items_img);
		// display does not clear the view first, so a recycled row shows its earlier image until
		// the new one is set.
		bitMap.display(check_items_img, list.get(position).getReport_url());
		return convertView;
	}
}
