package com.mp3.searcher.v1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The detail pane of the list template: it shows the item of the "id" it is opened with.
 */
public class ListViewDetailFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_listview_detail, container, false);
		String id = getArguments() != null ? getArguments().getString("id") : null;
		((TextView) view.findViewById(R.id.detail_text)).setText("Item " + id);
		return view;
	}
}
