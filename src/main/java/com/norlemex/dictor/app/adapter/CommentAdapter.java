/*
 * Lists comments, each with a star rating, the comment text, the commenter's icon and their name.
 * Rows are reused through convertView, and a ViewHolder kept in the view's tag saves the
 * findViewById lookups.
 */
package com.norlemex.dictor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norlemex.afinal.FinalBitmap;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.Comment;

import java.util.List;

/**
 *想症分享
 */
public class CommentAdapter extends BaseAdapter {

	private List<Comment> list;
	private Context context;
	private FinalBitmap bitMap;

	public CommentAdapter(Context _context, List<Comment> _list) {
		context = _context;
		list = _list;
		bitMap = FinalBitmap.create(context);
		// Icon loads that fail fall back to the default user icon.
		bitMap.configLoadfailImage(R.drawable.user_default_icon);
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
		ViewHolder viewHolder = null;
		// Inflates and looks up children only when there is no row to reuse. A reused row gets its
		// holder back from the tag set here.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView  = LayoutInflater.from(context).inflate(R.layout.adapter_dictor_patient_share, null);
			viewHolder.ratingBar = (RatingBar) convertView .findViewById(R.id.ratingBar);
			viewHolder.content_text = (TextView) convertView .findViewById(R.id.content_text);
			viewHolder.user_icon_img=(TextView) convertView.findViewById(R.id.user_icon_img);
			viewHolder.comment_name_text=(TextView) convertView.findViewById(R.id.comment_name_text);
			convertView .setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView .getTag();
		}
		Comment comment = list.get(position);
		// getSocre supplies the star value for the RatingBar.
		viewHolder.ratingBar.setRating(comment.getSocre());
		viewHolder.content_text.setText(comment.getContent());
		// A null or empty icon URL skips loading and shows the default icon.
		if (comment.getUserIcon()!=null && !"".equals(comment.getUserIcon())) {
			bitMap.display(viewHolder.user_icon_img, comment.getUserIcon());
		} else {
			viewHolder.user_icon_img.setBackgroundResource(R.drawable.user_default_icon);
		}
		// A null user name shows no name.
		if (comment.getUserName()!=null) {
			// Rows are recycled, so the name is always written, even as an empty string, to clear
			// what the previous comment left behind.
			viewHolder.comment_name_text.setText(comment.getUserName());
		} else {
			viewHolder.comment_name_text.setText("");
		}
		
		return convertView ;
	}

	/**
	 * Holds the row's child views, looked up once per inflated row.
	 */
	static class ViewHolder {
		TextView content_text;
		RatingBar ratingBar;
		TextView user_icon_img,comment_name_text;
	}
}
