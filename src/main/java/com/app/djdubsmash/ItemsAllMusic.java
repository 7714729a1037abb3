/*
 * Holds one track's text fields, with each field public and also reachable through matching
 * getters and setters.
 */
package com.app.djdubsmash;

public class ItemsAllMusic {

	/**
	 * Every field starts as null. The adapter shows TrackName, ArtistName and Duration as given,
	 * passes CoverImage to Picasso, and filter() matches on TrackName, so a null TrackName breaks
	 * filtering.
	 */
	public String TrackID, TrackName, AlbumID, ArtistName, AlbumName, CoverImage,
			SongPath, Duration;



	public void SetTrackID(String trackID)
	{
		TrackID = trackID;
	}

	public void SetTrackName(String trackName)
	{
		TrackName = trackName;
	}


	public void SetAlbumID(String albumID)
	{
		AlbumID = albumID;
	}

	public void SetArtistName(String artistName)
	{
		ArtistName = artistName;
	}

	public void SetAlbumName(String albumName)
	{
		AlbumName = albumName;
	}

	public void SetCoverImage(String coverImage)
	{
		CoverImage = coverImage;
	}

	public void SetSongPath(String songPath)
	{
		SongPath = songPath;
	}

	public void SetDuration(String duration)
	{
		Duration = duration;
	}




	public String GetTrackID()
	{
		return TrackID;
	}

	public String GetTrackName()
	{
		return TrackName;
	}



	public String GetAlbumID()
	{
		return AlbumID;
	}

	public String GetArtistName()
	{
		return ArtistName;
	}

	public String GetAlbumName()
	{
		return AlbumName;
	}

	public String GetCoverImage()
	{
		return CoverImage;
	}


	public String GetSongPath()
	{
		return SongPath;
	}


	public String GetDuration()
	{
		return Duration;
	}

}
