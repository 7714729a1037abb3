package com.app.djdubsmash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.netcompss.loader.LoadJNI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Shows a recorded clip after mixing it with the chosen song, or replays an existing clip given by
 * PLAY_PATH, and offers save and share.
 */
public class ViewAndShareActivity extends Activity implements
		TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnBufferingUpdateListener
{
	private boolean mPicking;
	String watermark_back, watermark_front;
	public static final String PACKAGE_NAME = "com.app.djdubsmash";
	String mixing_path = null;
	String mixingPath;
	int songIndex;
	String audioName;
	Button back_btn;
	TextureView videoView;
	Surface previewSurface;
	MediaController mediaController;
	ProgressDialog progressDialog;
	String user_name;
	int videoWidth, videoHeight;
	Button save_btn;
	Button play_btn;
	Button share_btn;
	String playPath;
	int mixDone = 0;
	String inputAudioPath;
	String inputVideoPath;
	Button mBtnSaveVideo;
	String output_path;
	String output_path_temp;
	Uri uri;
	MediaPlayer mMediaPlayer;
	MediaPlayer player;
	String songType;
	int camId;
	private Toolbar mToolbar;

	private boolean isSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewandshare_activity);

		// Both watermark images sit in the hidden .djwatermark folder on external storage. The mix
		// command selects one by camId.
		watermark_back = Environment.getExternalStorageDirectory()
				+ File.separator + ".djwatermark" + File.separator
				+ "default_watermark_backcam.png";
		watermark_front = Environment.getExternalStorageDirectory()
				+ File.separator + ".djwatermark" + File.separator
				+ "default_watermark_frontcam.png";

		Log.e("waterMark: ", watermark_front);

		Bundle extras = getIntent().getExtras();

		inputVideoPath = extras.getString("VIDEO_PATH");
		camId = extras.getInt("CAM_ID");
		Intent intent = getIntent();

		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		mToolbar.inflateMenu(R.menu.view_share_menu);

		back_btn=(Button)findViewById(R.id.back);
		back_btn.setVisibility(View.INVISIBLE);
		mBtnSaveVideo = (Button) findViewById(R.id.save_button);
		try {
			playPath = intent.getStringExtra("PLAY_PATH");
		} catch (NullPointerException e) {
		}
		// Without PLAY_PATH this is a fresh recording that must be mixed. Only then is the back
		// button shown and the audio path read.
		if (playPath == null) {
			back_btn.setVisibility(View.VISIBLE);
			audioName = getIntent().getStringExtra("AUDIO_NAME");
			inputAudioPath = intent.getStringExtra("AUDIO_PATH");
			try {

				File directory = new File(StorageUtils.FILE_ROOT_TEMP);
				if (!directory.exists()) {
					directory.mkdir();
				}
				// The fixed temp name is cleared first, so a leftover mix from an earlier run is
				// never shown as this one.
				File file = new File(directory,"sample_mix.mp4");

				if (file.exists()) {
					file.delete();
				}

				output_path = file.getAbsolutePath();

			}

			catch (NullPointerException e) {

			}
		}

		new Utils(getApplicationContext());

		// add listeners to button

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseMediaPlayer();
				if (playPath == null) {
					File outputpath = new File(output_path_temp);
					if (outputpath.exists()) {
						outputpath.delete();
					}

					Intent in = new Intent(getApplicationContext(),
							VideoRecordActivity.class);
					in.putExtra("AUDIO_NAME", audioName);
					in.putExtra("AudioTrackPath", inputAudioPath);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);

				}
			}
		});

		videoView = (TextureView) findViewById(R.id.videoV);

		/* Calculate height Of TextureView*/
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Width keeps 10 px on each side. Height is two thirds of the screen plus the nav bar,
		// e.g. 1080x1920 with a 144 px bar gives 1060x1424.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width -20, getNavigationBarHeight() + height - (height/3));
		params.gravity = Gravity.CENTER;
		videoView.setLayoutParams(params);

		play_btn = (Button) findViewById(R.id.play);
		share_btn = (Button) findViewById(R.id.share);
		save_btn = (Button) findViewById(R.id.save);

		save_btn.setTypeface(Utils.typeface_semi_bold);
		play_btn.setTypeface(Utils.typeface_semi_bold);
		share_btn.setTypeface(Utils.typeface_semi_bold);
		back_btn.setTypeface(Utils.typeface_semi_bold);

		// Playback starts by itself once the surface is ready, so the button first offers Pause.
		play_btn.setText("Pause");

		videoView.setSurfaceTextureListener(this);

		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!Utils.isNetworkConnectionAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),"Network not available", Toast.LENGTH_SHORT).show();
				} else {
					if (playPath != null) {
						// When viewing an existing clip, that clip is the one shared.
						output_path = playPath;
					}
					if (output_path != null) {

						File newFile = new File(output_path);

						// The capacity of 4 matches the four columns put below. DATE_ADDED is in
						// seconds, not milliseconds.
						ContentValues content = new ContentValues(4);
						content.put(MediaStore.Video.VideoColumns.TITLE, "DjPunjab Dubs");
						content.put(MediaStore.Video.VideoColumns.DATE_ADDED,

						System.currentTimeMillis() / 1000);
						content.put(MediaStore.Video.Media.MIME_TYPE,
								"video/mp4");
						content.put(MediaStore.Video.VideoColumns.DATA,
								newFile.getAbsolutePath());

						ContentResolver resolver = getContentResolver();
						uri = resolver
								.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
										content);
						// When insert gives no row, the existing media row for the same path is
						// looked up instead.
						if (uri == null) {

							uri = getVideoIdFromFilePath(output_path, resolver);
						}
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("video/mp4");
						intent.putExtra(Intent.EXTRA_SUBJECT, "From DjPunjab Dubs");
						intent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivity(Intent.createChooser(intent, "Share using"));
					} else
						Toast.makeText(getApplicationContext(),
								"No file to share", Toast.LENGTH_SHORT).show();
				}
			}
		});

		play_btn.setOnClickListener(new PlayClickListener());

		mBtnSaveVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isSaved) {
					Toast.makeText(getApplicationContext(),"Video clip is already saved", Toast.LENGTH_SHORT).show();
					return;
				}

				if (output_path != null && playPath == null) {
					try {
						// Keeps only the text before the first dot, e.g. "song.remix.mp3" becomes
						// "song".
						String output_video_name = audioName.split("\\.")[0];
						File sampleFile = new File(output_path);
						String path = null;
						// find the first file name that does not exist yet
						for (int i = 0; i < 100; i++) {
							String testPath;
							if (i > 0) {
								testPath = StorageUtils.FILE_ROOT
										+ output_video_name + i + ".mp4";
							} else
								testPath = StorageUtils.FILE_ROOT
										+ output_video_name + ".mp4";

							try {
								new RandomAccessFile(
										new File(testPath), "r").close();

							} catch (Exception e) {
								path = testPath;
								break;
							}
						}
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}

						if (!sampleFile.renameTo(file)) {
							Toast.makeText(getApplicationContext(),
									"Video clip could not be saved", Toast.LENGTH_SHORT).show();
							return;
						}
						sampleFile.delete();

						// After this, output_path points at the saved copy, so sharing uses it.
						// output_path_temp still holds the old sample path, which no longer exists
						// after a successful rename, so back-button deletion leaves the saved copy
						// alone.
						output_path = file.getAbsolutePath();
						Toast.makeText(getApplicationContext(),
								"Video clip saved successfully in \"DjPunjab Dubs\"",
								Toast.LENGTH_SHORT).show();
						// The sample file has been moved, so a second save must not run again.
						isSaved = true;
					} catch (NullPointerException e) {
					}
				} else if (playPath != null) {
					Toast.makeText(getApplicationContext(),
							"Video clip is already saved", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				switch (menuItem.getItemId()) {
					case R.id.action_share:
						ShareVideo();
						break;
				}
				return false;
			}
		});
	}
	public  void myShareFunction(){
		if(!hasMessengerInstalled(this)) {
			openMessengerInPlayStore(this);
		}
	}
	/**
	 * True only when a package named PACKAGE_NAME is installed.
	 */
	public  boolean hasMessengerInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean install;
		try {
			pm.getPackageInfo(PACKAGE_NAME, 0);
			install = true;
		} catch (PackageManager.NameNotFoundException e) {
			install = false;
		}
		return install;
	}
	public  void openMessengerInPlayStore(Context context) {
	}

	private void startViewUri(Context context , String uri) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(uri)));
}

	private byte[] getVideoData(String videoName, String videoPath) {
		File videoFile = new File(videoPath);
		FileInputStream videoInput = null;
		try {
			videoInput = new FileInputStream(videoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ByteArrayOutputStream videoByteStream = new ByteArrayOutputStream();

		// The buffer is the size of the whole file, so the loop usually completes in one read. The
		// int cast caps it at 2 GB.
		byte[] videoBytes = new byte[(int) videoFile.length()];

		int readNum;

		try {
			while ((readNum =  videoInput.read(videoBytes)) != -1) {
				videoByteStream.write(videoBytes, 0, readNum);
			}
		} catch (IOException e) {
		}
		return videoByteStream.toByteArray();
	}

	/**
	 * Full-screen frame of output_path, encoded as JPEG at quality 100.
	 */
	private byte[] getVideoThumbnail(){
		Bitmap img = ThumbnailUtils.createVideoThumbnail(output_path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
	}

	@Override
	public void onBackPressed() {
		// Removes the recorded video, the song file and any temp mix, then returns to MainActivity
		// with the activities above it cleared.
		super.onBackPressed();
		releaseMediaPlayer();
		File videopath = new File(inputVideoPath);
		if (videopath.exists())
			videopath.delete();

		if (inputAudioPath != null) {
			File audiopath = new File(inputAudioPath);
			if (audiopath.exists())
				audiopath.delete();
		}

		if (output_path_temp != null) {
			File outputpath = new File(output_path_temp);
			if (outputpath.exists())
				outputpath.delete();
		}

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		/* Player Should not be started in onCreate() */
		previewSurface = new Surface(surface);
		// The player needs previewSurface, so playing or mixing starts here instead of in
		// onCreate.
		if (playPath != null) {
			startMediaPlayer(playPath);
		} else {
			new MixTask().execute();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player is released before the texture, so it never renders into a released surface.
		if (surface != null) {
			releaseMediaPlayer();
			surface.release();
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	private void startMediaPlayer(String playPath) {
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(playPath);
			mMediaPlayer.setSurface(previewSurface);
			mMediaPlayer.prepare();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.start();
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							play_btn.setText("Play");
							play_btn.setOnClickListener(new PlayClickListener());
							// The new listener finds a stopped, non-null player and calls start(),
							// so playback loops and the label returns to "Pause".
							play_btn.performClick();
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// The surface is detached before release so the player drops its reference to it.
			mMediaPlayer.setSurface(null);
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	class PlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// With no player, playback restarts only when the TextureView reports its surface as
			// available again.
			if (mMediaPlayer == null) {
				videoView.setSurfaceTextureListener(ViewAndShareActivity.this);
			} else if (mMediaPlayer.isPlaying()) {

				play_btn.setText("Play");
				mMediaPlayer.pause();
			} else {
				play_btn.setText("Pause");
				mMediaPlayer.start();
			}
		}
	}

	class MixTask extends AsyncTask<Void, Integer, Void> {
		ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(ViewAndShareActivity.this);
			pdialog.setMessage("Please Wait...");
			pdialog.setCancelable(false);
			pdialog.show();

		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			TextView mText=(TextView)findViewById(R.id.progress_text);
			mText.setText("Running..."+values[0]);
			Log.e("Progress",values[0]+"");

		}
		@Override
		protected Void doInBackground(Void... params) {
			// mixDone is set once a mix succeeds, so it runs only once per activity. A recreated
			// surface starts MixTask again, but this block is then skipped and onPostExecute only
			// replays the existing output_path.
			if (mixDone == 0) {
				try {
					System.out.println("Cameraa  id:" + camId);
					// mix recorded video with the song track and overlay the watermark
					String[] complexCommand = {
							"ffmpeg",
							"-y",
							"-i",
							inputVideoPath,
							"-i",
							inputAudioPath,
							"-strict",
							"experimental",
							"-filter_complex",
							"[1:a]atempo=1.0[a1];movie=" +
									(camId==0?watermark_back:watermark_front)+
									" [watermark];[0:v][watermark] overlay=1:1 [outv]",

							"-map",
							"[outv]",

							"-map",
							"[a1]",

							"-threads",
							"5",

							"-preset",
							"ultrafast",

							"-crf",
							"20",

							"-metadata:s:v",


							(camId==0?"rotate=90":"rotate=270"),

							"-r",
							"20",
							"-c:v",
							"h264",
							"-shortest",
							output_path, };

					LoadJNI ffmpeg = new LoadJNI();
					ffmpeg.run(complexCommand, getFilesDir().getAbsolutePath(), getApplicationContext());
					mixDone = 1;

				} catch (Exception e) {
					e.getMessage();

				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Playback starts only once the mix has been written, and output_path_temp is set
			// only then. Until then the back button has no temp file to delete.
			if (mixDone == 1) {
				startMediaPlayer(output_path);
			} else {
				Toast.makeText(getApplicationContext(), "The clip could not be made",
						Toast.LENGTH_SHORT).show();
			}
			output_path_temp = output_path;
			pdialog.dismiss();
		}
	}
	public void ShareVideo() {
		if (!Utils.isNetworkConnectionAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "Network not available",
					Toast.LENGTH_SHORT).show();
		} else {
			if (playPath != null) {
				output_path = playPath;
			}
			if (output_path != null) {
				File newFile = new File(output_path);

				ContentValues content = new ContentValues(4);
				content.put(MediaStore.Video.VideoColumns.TITLE, "DjPunjab Dubs");
				content.put(MediaStore.Video.VideoColumns.DATE_ADDED,
				System.currentTimeMillis() / 1000);
				content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				content.put(MediaStore.Video.VideoColumns.DATA,
						newFile.getAbsolutePath());

				ContentResolver resolver = getContentResolver();
				uri = resolver
						.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								content);
				if (uri == null) {
					uri = getVideoIdFromFilePath(output_path, resolver);
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/mp4");
				intent.putExtra(Intent.EXTRA_SUBJECT, "From DjPunjab Dubs");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(Intent.createChooser(intent, "Share using"));
			} else
				Toast.makeText(getApplicationContext(), "No file to share",
						Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("onStop>>>>", "");
		// Removed from the files directory that is passed to vk.run as its work folder, on every
		// stop.
		File path = new File(getFilesDir(), "ffmpeglicense.lic");
		if (path.exists()) {
			path.delete();
		}
	}

	private Uri getVideoIdFromFilePath(String filePath, ContentResolver cr) {
		Log.d("File", "Loading file " + filePath);
		Uri uriVideo = MediaStore.Video.Media.getContentUri("external");
		Log.d("File", "videosUri = " + uriVideo.toString());

		// these are the columns we need from the Videos table
		String[] projection = { MediaStore.Video.VideoColumns._ID };

		// LIKE treats "_" and "%" in the path as wildcards, so one path can match other rows. Only
		// the first row is used.
		String whereClause = MediaStore.Video.VideoColumns.DATA + " LIKE ?";

		// the values in the WHERE clause.
		String[] whereClauseArgs = { filePath };

		// do the query
		Cursor cursor = cr.query(uriVideo, projection, whereClause,
				whereClauseArgs, null);
		// get the first result; with none, the file itself is shared
		if (!cursor.moveToFirst()) {
			cursor.close();
			return Uri.fromFile(new File(filePath));
		}
		// get the value of the _ID column for this file
		// (there should only be one result because _DATA is unique)
		long idVideo = cursor.getLong(cursor
				.getColumnIndex(projection[0]));
		Log.d("File", "Video ID is " + idVideo);

		cursor.close();

		// The result is the content URI with the row id appended, e.g. id 42 gives ".../42".
		return Uri.withAppendedPath(uriVideo, "/" + idVideo);
	}
	/**
	 * Returns 0 when the device has a hardware menu key or no navigation_bar_height resource
	 * exists.
	 */
	public int getNavigationBarHeight() {
		boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
		int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0 && !hasMenuKey) {
			return getResources().getDimensionPixelSize(id);
		}
		return 0;
	}
}
