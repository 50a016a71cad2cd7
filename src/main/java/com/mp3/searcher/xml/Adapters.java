package com.mp3.searcher.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;

import com.mp3.searcher.util.L;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds list adapters from res/xml descriptions such as song_feed.xml:
 * a cursor-adapter element (selection, layout) holding bind elements (from, to).
 */
public class Adapters {
	private static final String LOG_TAG = Adapters.class.getName();

	/**
	 * Queries the provider at uri with the bound fields as projection and the
	 * description's selection, and binds each field to its view in the row layout.
	 */
	public static CursorAdapter loadCursorAdapter(Context context, int xmlId, String uri) {
		XmlResourceParser p = context.getResources().getXml(xmlId);
		String selection = null;
		int layout = 0;
		ArrayList<String> from = new ArrayList<String>();
		ArrayList<Integer> to = new ArrayList<Integer>();
		try {
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e != XmlPullParser.START_TAG)
					continue;
				if (p.getName().equals("cursor-adapter")) {
					selection = p.getAttributeValue(null, "selection");
					layout = p.getAttributeResourceValue(null, "layout", 0);
				} else if (p.getName().equals("bind")) {
					from.add(p.getAttributeValue(null, "from"));
					to.add(p.getAttributeResourceValue(null, "to", 0));
				}
			}
		} catch (Exception e) {
			L.e(LOG_TAG, "Cannot read adapter description " + e);
		} finally {
			p.close();
		}
		String[] columns = from.toArray(new String[from.size()]);
		int[] views = new int[to.size()];
		for (int i = 0; i < views.length; i++)
			views[i] = to.get(i);
		Cursor cursor = context.getContentResolver().query(Uri.parse(uri), columns, selection, null, null);
		return new SimpleCursorAdapter(context, layout, cursor, columns, views, 0);
	}
}
