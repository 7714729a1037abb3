/*
 * Binds a list of tracks to rows of the custom_all_tracks layout, styling even and odd rows
 * differently, loading each cover with Picasso and passing play-button taps to a registered
 * listener. data_arr is the same list handed to ArrayAdapter, so changing it changes what the list
 * shows. temp_data_arr is a full copy that filter() searches. The context must be a MainActivity,
 * or the constructor throws a ClassCastException.
 */
package com.app.djdubsmash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

public class AdapterAllSongs extends ArrayAdapter<ItemsAllMusic> {

	public Context context;
	/**
	 * Set by playMusic and pauseMusic to record the playing row and its state.
	 */
	public Boolean isplay = false;
	public int playPosition = 0;
	public ClickIndicatorButtonListener clickIndicatorButtonListener;
	public int layoutResourceId;
	/**
	 * Shared with ArrayAdapter, so filter() changes the displayed rows by clearing and refilling
	 * this list in place.
	 */
	ArrayList<ItemsAllMusic> data_arr = new ArrayList<ItemsAllMusic>();
	/**
	 * Unfiltered snapshot that filter() draws from, refreshed only by the constructor and
	 * CustomNotifyDataChanged.
	 */
	ArrayList<ItemsAllMusic> temp_data_arr = new ArrayList<ItemsAllMusic>();
	ItemsAllMusic rowItem = null;
	MainActivity mainobj;


	public interface ClickIndicatorButtonListener {
		public void onClickIndicatorButtonClick(int pos, View v);

	}


	public void setOnIndicatorClickListener(
			ClickIndicatorButtonListener IndicatorClickListener) {

		this.clickIndicatorButtonListener = IndicatorClickListener;

	}

	public AdapterAllSongs(Context context, int layoutResourceId,
			ArrayList<ItemsAllMusic> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.data_arr = data;
		this.mainobj = (MainActivity) context;
		// Copies the items rather than keeping a reference, so clearing data_arr during filtering
		// cannot empty the snapshot.
		temp_data_arr.addAll(data_arr);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {

			LayoutInflater tempInflater = LayoutInflater.from(context);
			row = tempInflater.inflate(R.layout.custom_all_tracks, parent,
					false);
		}

		// the holder is always rebuilt, also for recycled rows
		if (holder == null) {
			// The holder is never read back from the tag, so the view lookups run again on every
			// bind.
			holder = new ViewHolder();

			holder.thumb_img = (ImageView) row.findViewById(R.id.thumb_img);

			holder.TrackName = (TextView) row.findViewById(R.id.track_name);
			holder.ArtistName = (TextView) row.findViewById(R.id.artist_name);
			holder.Duration = (TextView) row.findViewById(R.id.duration);

			holder.mPlayPauseButton = (LinearLayout) row.findViewById(R.id.play_button_view);
			holder.play_img = (ImageView) row.findViewById(R.id.play_image);
			holder.mBackgroundView = (LinearLayout) row.findViewById(R.id.bg_main);

			row.setTag(holder);
			// Overwritten on each bind, so a recycled row carries the position it is currently
			// showing, not the one it was first inflated for.
			holder.thumb_img.setTag(position);
		}

		try {
			rowItem = data_arr.get(position);

			// even
			if ((position % 2) == 0) {
				holder.mBackgroundView.setBackgroundResource(R.drawable.selected_list_even);
				holder.play_img.setImageResource(R.drawable.selector_play_even);
				holder.TrackName.setTextColor(context.getResources().getColor(R.color.list_text_even_color));
				holder.ArtistName.setTextColor(context.getResources().getColor(R.color.list_text_even_color));
				holder.Duration.setTextColor(context.getResources().getColor(R.color.list_text_even_color));
			} else {
				// odd
				holder.mBackgroundView.setBackgroundResource(R.drawable.selected_list_odd);
				holder.play_img.setImageResource(R.drawable.selector_play_odd);
				holder.TrackName.setTextColor(context.getResources().getColor(R.color.list_text_odd_color));
				holder.ArtistName.setTextColor(context.getResources().getColor(R.color.list_text_odd_color));
				holder.Duration.setTextColor(context.getResources().getColor(R.color.list_text_odd_color));
			}


			if (holder.thumb_img != null) {
				Picasso.with(context)
						.load(rowItem.GetCoverImage())
						.placeholder(R.drawable.track_stub)
						.error(R.drawable.track_stub)
						.into(holder.thumb_img);
			}

			holder.TrackName.setText(rowItem.GetTrackName());
			holder.ArtistName.setText(rowItem.GetArtistName());

			holder.Duration.setText(rowItem.GetDuration());

			// Equals position, because the tag was set during this same call; the click listener
			// captures it as a final value.
			final int pos = (Integer) holder.thumb_img.getTag();


			// A new listener replaces the one from the row's previous position, so a tap reports
			// the row's current index.
			holder.mPlayPauseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (clickIndicatorButtonListener != null) {
						clickIndicatorButtonListener.onClickIndicatorButtonClick(pos, v);
					}

				}
			});


		} catch (Exception e) {
			// Any failure, such as an index past the end of data_arr, is only printed, and the row
			// is returned partly bound.
			e.printStackTrace();
		}

		return row;

	}


	// Filters the list by track name
	public void filter(String charText) {
		// The match is a case-insensitive substring test on the track name, so "Love" matches
		// "Lovely Day". An empty string restores every item, a null argument throws, and a null
		// track name throws during the loop.
		charText = charText.toLowerCase(Locale.getDefault());
		data_arr.clear();
		if (charText.length() == 0) {
			data_arr.addAll(temp_data_arr);
		} else {
			for (ItemsAllMusic wp : temp_data_arr) {
				if (wp.GetTrackName().toLowerCase(Locale.getDefault()).contains(charText)) {
					data_arr.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Call this after changing data_arr from outside, so later filtering sees the new items. If
	 * the list is filtered when this is called, the filtered subset becomes the new snapshot.
	 */
	public void CustomNotifyDataChanged() {
		temp_data_arr.clear();
		temp_data_arr.addAll(data_arr);
		notifyDataSetChanged();
	}


	public void playMusic(int position, boolean isplayOrpause) {
		this.playPosition = position;
		this.isplay = isplayOrpause;
		notifyDataSetChanged();
	}

	/**
	 * Unlike playMusic, this only records the values and does not refresh the list.
	 */
	public void pauseMusic(int position, boolean isplayOrpause) {
		this.playPosition = position;
		this.isplay = isplayOrpause;
	}


	/**
	 * Caches a row's child views so binding code can reach them by field.
	 */
	static class ViewHolder {
		ImageView thumb_img;
		TextView TrackName, ArtistName;
		TextView Duration;
		ImageView play_img;
		LinearLayout mPlayPauseButton, mBackgroundView;

	}
}
