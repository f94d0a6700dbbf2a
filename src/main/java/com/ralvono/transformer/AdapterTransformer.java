/*
 * Feeds an array of strings to a list, one single-choice row per string, and checks the row whose
 * index equals TransformerHelper.POSITION.
 */
package com.ralvono.transformer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.newdevelopers.hotgirlwallpapersphoto.R;

public class AdapterTransformer extends BaseAdapter {

	Context mContext;

	private String[] mData;

	public AdapterTransformer(Context context, String[] objects) {
		mContext = context;
		mData = objects;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public String getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final String item = getItem(position);

		final ViewHolder holder;
		// Inflates a row only when no recycled view is given. A recycled view carries its
		// ViewHolder in its tag, so findViewById runs once per row view.
		if (view == null) {
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.item_single_choice, parent, false);

			holder = new ViewHolder();
			holder.tvTitle = view.findViewById(R.id.text1);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvTitle.setText(item);

		// Both branches are needed, because a recycled row may still be checked from the position
		// it showed before.
		if (position == TransformerHelper.POSITION) {
			holder.tvTitle.setChecked(true);
		} else {
			holder.tvTitle.setChecked(false);
		}

		return view;
	}

	static class ViewHolder {
		CheckedTextView tvTitle;
	}

}
