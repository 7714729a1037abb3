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
	public Boolean isplay = false;
	public int GetPos = 0;
	public ClickIndicatorButtonListener ClickIndicatorButtonListener;
	public int layoutResourceId;
	ArrayList<ItemsAllMusic> data_arr = new ArrayList<ItemsAllMusic>();
	ArrayList<ItemsAllMusic> temp_data_arr = new ArrayList<ItemsAllMusic>();
	ItemsAllMusic customList = null;
	MainActivity mainobj;


	public interface ClickIndicatorButtonListener {
		public void onClickIndicatorButtonClick(int pos, View v);

	}


	public void setOnIndicatorClickListener(
			ClickIndicatorButtonListener IndicatorClickListener) {

		this.ClickIndicatorButtonListener = IndicatorClickListener;

	}

	public AdapterAllSongs(Context context, int layoutResourceId,
			ArrayList<ItemsAllMusic> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		// This is the same list handed to super, so filter() changes what the adapter shows by
		// editing it in place.
		this.data_arr = data;
		// Any Context that is not a MainActivity throws ClassCastException here.
		this.mainobj = (MainActivity) context;
		// Full snapshot that filter() restores and searches; data_arr may later hold only a
		// subset.
		temp_data_arr.addAll(data_arr);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder v = null;

		if (row == null) {

			LayoutInflater tempInflater = LayoutInflater.from(context);
			row = tempInflater.inflate(R.layout.custom_all_tracks, parent,
					false);
		}

		boolean hasTag = (v == null);

		// the holder is always rebuilt, also for recycled rows
		if (hasTag) {
			v = new ViewHolder();

			v.thumb_img = (ImageView) row.findViewById(R.id.thumb_img);

			v.TrackName = (TextView) row.findViewById(R.id.track_name);
			v.ArtistName = (TextView) row.findViewById(R.id.artist_name);
			v.Duration = (TextView) row.findViewById(R.id.duration);

			v.mPlayPauseButton = (LinearLayout) row.findViewById(R.id.play_button_view);
			v.play_img = (ImageView) row.findViewById(R.id.play_image);
			v.mBackgroundView = (LinearLayout) row.findViewById(R.id.bg_main);

			row.setTag(v);
			// The holder is rebuilt on every call, so this tag always holds the current position,
			// and pos below reads it back.
			v.thumb_img.setTag(position);
		}

		// Any failure while binding is printed and the row is returned as it stands.
		try {
			customList = null;

			customList = (ItemsAllMusic) data_arr.get(position);

			// even
			if ((position % 2) == 0) {
				v.mBackgroundView.setBackgroundResource(R.drawable.selected_list_even);
				v.play_img.setImageResource(R.drawable.selector_play_even);
				v.TrackName.setTextColor(context.getResources().getColor(R.color.list_text_even_color));
				v.ArtistName.setTextColor(context.getResources().getColor(R.color.list_text_even_color));
				v.Duration.setTextColor(context.getResources().getColor(R.color.list_text_even_color));
			} else {
				// odd
				v.mBackgroundView.setBackgroundResource(R.drawable.selected_list_odd);
				v.play_img.setImageResource(R.drawable.selector_play_odd);
				v.TrackName.setTextColor(context.getResources().getColor(R.color.list_text_odd_color));
				v.ArtistName.setTextColor(context.getResources().getColor(R.color.list_text_odd_color));
				v.Duration.setTextColor(context.getResources().getColor(R.color.list_text_odd_color));
			}


			if (v.thumb_img != null) {
				Picasso.with(context)
						.load(customList.GetCoverImage())
						.placeholder(R.drawable.track_stub)
						.error(R.drawable.track_stub)
						.into(v.thumb_img);
			}

			v.TrackName.setText(customList.GetTrackName());
			v.ArtistName.setText(customList.GetArtistName());

			v.Duration.setText(customList.GetDuration());

			final int pos = (Integer) v.thumb_img.getTag();


			v.mPlayPauseButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clicks do nothing until a listener is set.
					if (ClickIndicatorButtonListener != null) {
						ClickIndicatorButtonListener.onClickIndicatorButtonClick(pos, v);
					}

				}
			});


		} catch (Exception e) {
			e.printStackTrace();
		}

		return row;

	}


	// Filters the list by track name
	public void filter(String charText) {
		// Both sides are lowercased with the default locale, so "ab" matches "Abba". A null query
		// or track name throws.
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
	 * Call after editing data_arr so later filters search the new items. Called while filtered,
	 * the subset becomes the full list.
	 */
	public void CustomNotifyDataChanged() {
		temp_data_arr.clear();
		temp_data_arr.addAll(data_arr);
		notifyDataSetChanged();
	}


	public void playMusic(int position, boolean isplayOrpause) {
		this.GetPos = position;
		this.isplay = isplayOrpause;
		notifyDataSetChanged();
	}

	/**
	 * Unlike playMusic, this does not redraw the list.
	 */
	public void pauseMusic(int position, boolean isplayOrpause) {
		this.GetPos = position;
		this.isplay = isplayOrpause;
	}


	static class ViewHolder {
		ImageView thumb_img;
		TextView TrackName, ArtistName;
		TextView Duration;
		ImageView play_img;
		LinearLayout mPlayPauseButton, mBackgroundView;

	}
}
