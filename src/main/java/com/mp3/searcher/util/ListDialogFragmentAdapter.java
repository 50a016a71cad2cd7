package com.mp3.searcher.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mp3.searcher.v1.R;

import java.util.ArrayList;

/**
 * The action rows of an options dialog: one row of the given layout per action, its text in
 * dialog_title.
 */
public class ListDialogFragmentAdapter extends ArrayAdapter<String> {
	private int layoutResourceId;

	public ListDialogFragmentAdapter(Context context, int layoutResourceId,
			ArrayList<String> actions) {
		super(context, layoutResourceId, actions);
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
		}
		((TextView) row.findViewById(R.id.dialog_title)).setText(getItem(position));
		return row;
	}
}
