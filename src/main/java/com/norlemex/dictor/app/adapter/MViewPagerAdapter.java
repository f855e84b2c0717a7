/*
 * PagerAdapter over a fixed list of views. Pages are added to the container when instantiated and
 * removed when destroyed.
 */
package com.norlemex.dictor.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a fixed list of views; page i is list.get(i).
 */
public class MViewPagerAdapter extends PagerAdapter {

	private List<View> list;

	public MViewPagerAdapter(List<View> _list) {
		list = _list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = list.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views stay in list after removal, so instantiateItem can add the same view again later.
		container.removeView((View) object);
	}
}
