/*
 * Adapter over a list of Article owned by the caller. It shows only each entry's title in an
 * adapter_dictor_experts_article row, with positions as item ids.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.Article;

import java.util.List;

/**
 * 专家文章
 */
public class ArticleAdapter extends BaseAdapter {

	private List<Article> list;
	private Context context;

	/**
	 * The list is kept by reference; the caller's later additions appear after
	 * notifyDataSetChanged.
	 */
	public ArticleAdapter(Context _context, List<Article> _list) {
		context = _context;
		list = _list;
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
			// Inflates only when no recycled row is offered; the title is set on every call, so
			// recycled rows show the current entry.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dictor_experts_article, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(list.get(position).getTitle());
		return convertView;
	}
}
