package com.mp3.searcher.xml;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.mp3.searcher.util.L;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Serves an XML feed as a cursor: content://mp3searcher1xmldocument/?url=FEED gives one row
 * per element at the selection path, with _id and one column per projection path below it.
 */
public class XmlDocumentProvider extends ContentProvider {
	private static final String LOG_TAG = XmlDocumentProvider.class.getName();

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Fetches the url parameter through java.net (so the proxy settings apply); a failed
	 * fetch gives an empty cursor.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String[] columns = new String[projection.length + 1];
		columns[0] = "_id";
		System.arraycopy(projection, 0, columns, 1, projection.length);
		MatrixCursor cursor = new MatrixCursor(columns);
		try {
			// The parameter arrives decoded: quote what a request line can't hold (spaces etc.).
			URL url = new URL(uri.getQueryParameter("url"));
			url = new URL(new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), null)
					.toASCIIString());
			L.d(LOG_TAG, "Fetching " + url);
			XPath xpath = XPathFactory.newInstance().newXPath();
			NodeList items;
			try (InputStream in = url.openStream()) {
				items = (NodeList) xpath.evaluate(selection, new InputSource(in), XPathConstants.NODESET);
			}
			for (int i = 0; i < items.getLength(); i++) {
				Object[] row = new Object[columns.length];
				row[0] = i;
				for (int j = 0; j < projection.length; j++)
					row[j + 1] = xpath.evaluate("." + projection[j], items.item(i));
				cursor.addRow(row);
			}
		} catch (Exception e) {
			L.e(LOG_TAG, "Cannot load feed " + e);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
