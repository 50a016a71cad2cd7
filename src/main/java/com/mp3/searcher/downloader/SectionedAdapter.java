/*
 * Joins several adapters into one list, each preceded by a header row drawn by the subclass's
 * getHeaderView. Positions are flat: getItem, getItemViewType and getView walk the sections in
 * order, subtracting each section's count plus one for its header, until the position falls inside
 * one. View types are numbered with the header as 0 and each section's own types shifted past
 * those of the sections before it. A change in any section re-notifies this adapter through one
 * shared observer.
 */
package com.mp3.searcher.downloader;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list of captioned sections, each a header row followed by the rows of its own adapter.
 * Each section keeps its own view types, so a row of one section is never recycled into another.
 */
public abstract class SectionedAdapter extends BaseAdapter {
	private static final int TYPE_SECTION_HEADER = 0;
	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();
	/**
	 * One observer serves every section, so whichever section changes, the whole list is told to
	 * redraw.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	protected abstract View getHeaderView(String caption, int index, View convertView,
			ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	public void clear() {
		for (Adapter adapter : sections) {
			// Unregistering before the lists are emptied stops dropped adapters from still
			// notifying this one.
			adapter.unregisterDataSetObserver(observer);
		}
		captions.clear();
		sections.clear();
	}

	/**
	 * The header is position 0 of each section; the caption stands for it as its item.
	 */
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position == 0) {
				return captions.get(i);
			}
			// With sections of 2 and 3 items, position 4 skips the first section (size 3), becomes
			// 1, and returns item 0 of the second section.
			if (position < size) {
				return sections.get(i).getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Starts at 1 for the shared header type, so sections with 1 and 2 view types give 4 in
		// all.
		int total = 1;
		for (Adapter adapter : sections) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return typeOffset + adapter.getItemViewType(position - 1);
			}
			position -= size;
			typeOffset += adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			int size = sections.get(i).getCount() + 1;
			if (position == 0) {
				return getHeaderView(captions.get(i), i, convertView, parent);
			}
			if (position < size) {
				return sections.get(i).getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
