/*
 * Turns a list of Song objects into list rows, each showing a 1-based number and the song's
 * Chinese title, colored by purchase state and playback position. Rows at positions 78 and 156 are
 * a second view type that holds a native ad instead of a song, so the row count equals the list
 * size and those two songs are not shown. Purchase state, the free row count and the current song
 * index are read from the Global singleton on each getView call, so callers change them there and
 * then call notifyDataSetChanged.
 */
package com.elnolia.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.elnolia.core.Song;
import com.elnolia.entity.ConfigEntity;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {
	private static final String LOG_TAG = "Playlist Adapter";
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_ADVIEW = 1;
	private List<Song> songList;
	private Context context;

	private boolean isCN = true;

	Global myGlobal;
	private boolean isNetworkAvailable;

	ConfigEntity configEntity = null;

	public PlayListAdapter(List<Song> songList, Context context, Boolean isNetwork) {
		this.songList = songList;
		this.context = context;
		myGlobal = Global.getInstance();
		configEntity = myGlobal.configEntity;
		this.isNetworkAvailable = isNetwork;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return songList == null ? 0 : songList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Every position other than 78 and 156 is a song row.
		return (position == 78 || position == 156) ? TYPE_ADVIEW : TYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of types getItemViewType returns, so that the ListView recycles
		// views per type and the tag casts in getView match.
		return 2;
	}

	@Override
	public Song getItem(int position) {
		return songList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NormalHolder normalHodler = null;
		AdviewHolder adviewHolder = null;
		final Song song = songList.get(position);

		int type = getItemViewType(position);

		// Only freshly inflated rows build a holder; a recycled row always has the same type, so
		// its tag is cast to that type's holder.
		if (null == convertView) {

			if (type == TYPE_ADVIEW) {
				convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item_ads, parent, false);
				adviewHolder = new AdviewHolder();
				LinearLayout llAds = (LinearLayout) convertView.findViewById(R.id.llAds);

				// The ad view is made once per inflated ad row and is kept when the row is
				// recycled, so scrolling back does not request the ad again.
				NativeExpressAdView adView = new NativeExpressAdView(context);
				adView.setAdUnitId(configEntity.getAdmobNativeID());
				adView.setAdSize(new AdSize(320, 80));
				llAds.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("850EAF00DC3F8732A6BBFDF4159121D4").addTestDevice("12FF153DF00233D72E2804B4C639031C").build();
				adView.loadAd(adRequest);
				adviewHolder.adView = adView;
				convertView.setTag(adviewHolder);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.playlist_item, parent, false);
				normalHodler = new NormalHolder();
				normalHodler.tvIndex = (TextView) convertView.findViewById(R.id.songNumTextView);
				normalHodler.tvTitle = (TextView) convertView.findViewById(R.id.songTitle);
				convertView.setTag(normalHodler);
			}

		} else {
			if (type == TYPE_ADVIEW) {

				adviewHolder = (AdviewHolder) convertView.getTag();
			} else {
				normalHodler = (NormalHolder) convertView.getTag();
			}
		}

		if (type == TYPE_ADVIEW) {
			
			Log.d(LOG_TAG, "Admob ID:" + configEntity.getAdmobNativeID());
		} else {
			// The color is reset to black first because a recycled row keeps its last color. Gray
			// then marks rows at or past the free count when nothing is bought, and red for the
			// playing song overrides both; with 15 free rows, row 20 is gray unless it is the
			// current song.
			normalHodler.tvTitle.setTextColor(Color.BLACK);
			normalHodler.tvIndex.setText(String.valueOf(position + 1));
			normalHodler.tvTitle.setText(song.getTitleCN());
			// if not buy item,set unavailable song color=gray
			if (!myGlobal.isAlreadyBuy && position >= myGlobal.freeItemNumber) {
				normalHodler.tvTitle.setTextColor(Color.GRAY);
			}
			if (position == Global.getInstance().CurrentSongIndex) {
				normalHodler.tvTitle.setTextColor(Color.RED);
			}

			if (!isNetworkAvailable) {
			}

			// Position 99 is shown as 100, the first three-digit number, so the index text is made
			// smaller; other rows get the layout's 16 back, as recycled rows keep their last size.
			if (position >= 99) {
				normalHodler.tvIndex.setTextSize(15);
			} else {
				normalHodler.tvIndex.setTextSize(16);
			}
		}
		return convertView;
	}

	public boolean isCN() {
		return isCN;
	}

	public void setCN(boolean isCN) {
		this.isCN = isCN;
		notifyDataSetChanged();
	}

	public List<Song> getSongList() {
		return songList;
	}

	public void setSongList(List<Song> songList) {
		this.songList = songList;
		notifyDataSetChanged();
	}

	public static class NormalHolder {
		public TextView tvIndex;
		public TextView tvTitle;
	}

	public static class AdviewHolder {
		NativeExpressAdView adView;
	}

}
