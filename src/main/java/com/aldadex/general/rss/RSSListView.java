/*
 * Downloads the RSS feed named by the "url" extra asynchronously and pull-parses it into items
 * with title, link and date. It then lists them with the date as subtitle and the feed's channel
 * title in the action bar. Tapping a row starts WebBrowser with that item's link and title as
 * extras. A failed download and any exception while parsing both show the same could-not-load
 * toast, and the list stays empty.
 */
package com.aldadex.general.rss;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.adapter.RowAdapter;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.webBrowser.WebBrowser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The items of the RSS feed at "url"; a row's tap opens the item's link.
 */
public class RSSListView extends SlidingMenuActivity {
	private static final String TAG = "RSSListView";
	private RowAdapter<RSSItem> adapter;
	/**
	 * Set by parse and shown as the action bar title after loading; it stays empty when the feed
	 * has no title before its first item.
	 */
	private String channelTitle = "";

	/**
	 * Fields start empty, so an item without a link, title or pubDate gives an empty string rather
	 * than null in its row or its intent.
	 */
	static class RSSItem {
		String title = "";
		String link = "";
		String date = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBarHelper.setDropMenu(this);

		adapter = new RowAdapter<RSSItem>(this, new ArrayList<RSSItem>()) {
			@Override
			protected String getTitle(RSSItem item) {
				return item.title;
			}

			@Override
			protected String getSubtitle(RSSItem item) {
				return item.date;
			}
		};
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RSSItem item = adapter.getItem(position);
				Intent intent = new Intent(RSSListView.this, WebBrowser.class);
				intent.putExtra("url", item.link);
				intent.putExtra("title", item.title);
				startActivity(intent);
			}
		});

		new AsyncHttpClient().get(getIntent().getStringExtra("url"), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// parse finishes before addAll, so a feed that throws halfway adds no items at
					// all. The title is set only afterwards because channelTitle is filled during
					// parse.
					adapter.addAll(parse(responseBody));
					setActionBarTitle(channelTitle);
				} catch (Exception e) {
					Log.d(TAG, "parse failed", e);
					Toast.makeText(RSSListView.this, R.string.could_not_load_page, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(RSSListView.this, R.string.could_not_load_page, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// The title, link and pubDate of each <item>; the title before the first item is the feed's
	private ArrayList<RSSItem> parse(byte[] feed) throws Exception {
		ArrayList<RSSItem> items = new ArrayList<RSSItem>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(feed), null);
		RSSItem item = null;
		// Every event is read up to END_DOCUMENT but only start tags are handled; nextText returns
		// the element's text and moves the parser onto its end tag.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// item stays null until the first <item>, so link and pubDate found outside items
				// are skipped. For example,
				// <channel><title>News</title><item><title>A</title></item> gives channel title
				// News and one item titled A.
				if (name.equals("item")) {
					item = new RSSItem();
					items.add(item);
				} else if (name.equals("title")) {
					if (item != null) {
						item.title = parser.nextText();
					} else {
						channelTitle = parser.nextText();
					}
				} else if (item != null && name.equals("link")) {
					item.link = parser.nextText();
				} else if (item != null && name.equals("pubDate")) {
					item.date = parser.nextText();
				}
			}
		}
		return items;
	}
}
