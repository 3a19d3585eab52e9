/*
 * Slideshow editor screen that reads numbered slide images from the app's temp folder and previews
 * them as a timed sequence, with an optional music track. The user can set the seconds per slide,
 * one of fourteen GPU filters, a picture frame (bundled in assets, already downloaded, or fetched
 * on demand) and stickers, and the tabs along the bottom swap the visible panel after pausing any
 * preview. The create button starts ProcessImage, which redraws every slide into a square bitmap
 * with the chosen frame, filter and stickers and rewrites slide_00001 onward. When it finishes it
 * starts ProcessVideo, which builds an ffmpeg command over that numbered sequence and the music.
 * The ffmpeg callback empties the temp folder and opens MainActivity with the video path. State is
 * shared through the static Utils fields (filterIndex, framePostion, bitmap, sticker list) and
 * through usersec/slideSeconds, lastImageIndex and the MediaPlayer mp, which is null after the
 * music is closed.
 */
package com.TikTok.VideoMakerpro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TikTok.VideoMakerpro.R;
import com.LanroRio.VideoMaker.BitmapCompression;
import com.LanroRio.VideoMaker.activity.MainActivity;
import com.LanroRio.VideoMaker.filter.IF1977Filter;
import com.LanroRio.VideoMaker.filter.IFAmaroFilter;
import com.LanroRio.VideoMaker.filter.IFHefeFilter;
import com.LanroRio.VideoMaker.filter.IFHudsonFilter;
import com.LanroRio.VideoMaker.filter.IFInkwellFilter;
import com.LanroRio.VideoMaker.filter.IFLomoFilter;
import com.LanroRio.VideoMaker.filter.IFLordKelvinFilter;
import com.LanroRio.VideoMaker.filter.IFNashvilleFilter;
import com.LanroRio.VideoMaker.filter.IFRiseFilter;
import com.LanroRio.VideoMaker.filter.IFSierraFilter;
import com.LanroRio.VideoMaker.filter.IFToasterFilter;
import com.LanroRio.VideoMaker.filter.IFValenciaFilter;
import com.LanroRio.VideoMaker.filter.IFWaldenFilter;
import com.LanroRio.VideoMaker.filter.IFXprollFilter;
import com.TikTok.VideoMakerpro.model.FramePointSet;
import com.TikTok.VideoMakerpro.musictablayout.MusicSelaction;
import com.LanroRio.VideoMaker.soundfile.CheapSoundFile;
import com.LanroRio.VideoMaker.sticker.StickerData;
import com.LanroRio.VideoMaker.sticker.StickerTagView;
import com.LanroRio.VideoMaker.sticker.StickerTouchSingleFingerView;
import com.LanroRio.VideoMaker.util.PreferenceManager;
import com.LanroRio.VideoMaker.util.Utils;
import com.LanroRio.VideoMaker.webservice.DownloadData;
import com.LanroRio.VideoMaker.webservice.HsItem;
import com.LanroRio.VideoMaker.webservice.MyDownloadListener;
import com.LanroRio.VideoMaker.webservice.PrefetchData;
import com.LanroRio.VideoMaker.webservice.onDataLoad;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The implemented interfaces are the callback channels for helper classes: onDataLoad delivers the
 * remote frame folder names to onlistLoaded, MyDownloadListener reports frame downloads, and
 * GPUImage.ResponseListener hands back one filtered thumbnail per filter to response.
 */
public class VideoMakerMain extends Activity implements onDataLoad,
		MyDownloadListener, SeekBar.OnSeekBarChangeListener, GPUImage.ResponseListener<Bitmap> {
	/**
	 * Obtained lazily in loadFFMpegBinary; execFFmpegBinary runs commands through it, so the
	 * binary must have loaded before a video can be made.
	 */
	private FFmpeg ffmpeg;
	/**
	 * Set in onCreate and used by background tasks and runnables for decoding, toasts and intents,
	 * since they run outside the activity's own methods.
	 */
	public static Activity mContext;
	ArrayList<String> fileList;
	FrameLayout flPreview, flRec;
	ImageView slide_0, slidePlay, btnBack, recordButton,
			btnCloseMusic;
	ImageView musicBottom, filterBottom, themeBottom, durationBottom;
	TextView tvEndVideo, tvStartVideo, tvMusicTrackName, tvStartVideo2,
			tvEndVideo2;
	RelativeLayout llSelectedMusic;
	HorizontalScrollView HsList, HsFrameList;
	ArrayList<LinearLayout> ivFilterEffect, ivThumbEffect;
	public static int currentSeek = 0;

	ImageView slide_frame;
	/**
	 * Subsampled preview copies of the slides in file order; animate indexes into it, and an empty
	 * list is what makes onResume reload the slides.
	 */
	ArrayList<Bitmap> slideBitmaps = new ArrayList<Bitmap>();
	Timer mTimer;
	SeekBar sbVideo;

	/**
	 * Milliseconds added to the preview bar on each 100 ms timer tick; PlaySlideClickListener
	 * derives it from the total slideshow length.
	 */
	int seekaddval;
	int seekt;
	/**
	 * duration is the selected track's length in milliseconds; screenwidth is also the side of the
	 * square bitmap each slide is redrawn into.
	 */
	int duration = 0, thumbIndex, selectedTrans, screenwidth,
			screenheight;
	Button btnFilter, btnFrame, btnSticker, selectmusic, btnSecond;
	Animation slide_out;
	LinearLayout llselectMusic, llHsList, llFrameList, llSeek, llsongname;

	ImageView sec1, sec2, sec3, sec4, sec5, selectMusicBtn, closeMusicBtn;
	String cmd, videoname = "", mExtension, musicName, musicFile, userVideoName = "";
	/**
	 * Seconds per slide as text, used in the ffmpeg input rate; slideSeconds holds the same value as
	 * an int for length calculations.
	 */
	String usersec = "2";
	/**
	 * selectedFrame and selectedFilter are positions in the frame and filter strips; seekindex is
	 * the preview time elapsed in milliseconds.
	 */
	int startFrame, endFrame, selectedFrame, selectedFilter, frameWidth, seekindex;
	/**
	 * startTime is in seconds and becomes the -ss offset into the music track in the ffmpeg
	 * command.
	 */
	double startTime, endTime;
	DisplayImageOptions optsFull, optsThumb;
	private ImageLoader imageLoader;
	public String ext = ".jpg";
	GPUImage mGpuImage;
	List<GPUImageFilter> fList = new ArrayList<GPUImageFilter>();
	/**
	 * addEffectThumbsAsync is true while the filter strip is being built; the frame task clears
	 * it, so filter thumbnails that arrive late are dropped.
	 */
	private boolean isFilterClicked, addEffectThumbsAsync;
	/**
	 * These lists run parallel to ivFilterEffect and ivThumbEffect: index j in each refers to the
	 * same strip entry, which is how the click handlers move the highlight.
	 */
	ArrayList<FrameLayout> hsViewsFilterList = new ArrayList<>(),
			hsViewsList = new ArrayList<FrameLayout>();
	boolean isBackFromMusic = false;
	/**
	 * isProcessing is raised for the whole image and video render; BackClickListener ignores the
	 * back button while it is set.
	 */
	boolean isPlay = false, isProcessing = false;
	/**
	 * Index of the slide the preview chain last finished, or -1 for none; animate compares it with
	 * the index it is asked to show to tell a reset from a step.
	 */
	int lastImageIndex = -1;
	/**
	 * Frame entries in strip order: assets first, then downloaded folders, then remote ones added
	 * by onlistLoaded; onclickFrameApply relies on strip position equalling list index.
	 */
	ArrayList<HsItem> list;
	private AdView mAdView;
	private int mSampleRate, mSamplesPerFrame;
	/**
	 * Music position in milliseconds, written by the music seek bar and used when other tabs pause
	 * the player.
	 */
	int seekTime = 0;
	/**
	 * Kept so the filter tab can cancel it and so its own loop and onlistLoaded can check
	 * isCancelled.
	 */
	addFrameThumbToHs framesHsTask;
	String[] names;
	String[] StickerFolder;
	private static final String TAG = "VideoMaker";

	Handler handler = new Handler();
	/**
	 * Integer copy of usersec, multiplied by the slide count for the displayed total length, the
	 * preview bar and the ffmpeg -t value.
	 */
	int slideSeconds;
	SeekBar seekMusic;
	int startMusicProgress = 0;
	/**
	 * RESULT_FROM_MUSIC and BACK_FROM_MUSIC share 99; only the first is used as a request code
	 * here.
	 */
	public static final int BACK_FROM_MUSIC = 99, RESULT_FROM_STICKER = 4,
			RESULT_FROM_MUSIC = 99;

	/**
	 * Rounds to the nearest frame: 2.0 s at 44100 Hz with 1024 samples per frame gives 86.13 +
	 * 0.5, truncated to 86.
	 */
	public int secondsToFrames(double seconds) {
		return (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
	}

	public VideoMakerMain() {
		super();
		// Created here so the frame list exists before onCreate and its background tasks touch it.
		list = new ArrayList<HsItem>();
	}

	/**
	 * The single preview player. It is replaced on each music pick and set to null when the music
	 * is closed, so most uses check it first.
	 */
	MediaPlayer mp = null;
	final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
		@Override
		public boolean reportProgress(double frac) {
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Keeps the display on while editing and rendering; onDestroy clears the flag.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mp = new MediaPlayer();
		isProcessing = false;
		setContentView(R.layout.lay_create_movie1);
		mContext = this;
		// Must run before any preview or thumbnail work, because every filter lookup indexes
		// fList.
		addFilters();
		mGpuImage = new GPUImage(mContext);

		DisplayMetrics matrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(matrics);
		// Display size is stored in the static Utils fields, which the frame sizing and bitmap
		// decoding helpers use as their target size.
		Utils.width = matrics.widthPixels;
		Utils.height = matrics.heightPixels;
		flRec = (FrameLayout) findViewById(R.id.flRecycle);

		initImageLoader();
		FindByID();
		slide_out = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_top_out);
		slide_out.setAnimationListener(outListener);

		// Shows the first slide at once from the temp folder; the full slide list is loaded later
		// by onResume.
		File file = new File(Environment.getExternalStorageDirectory().getPath()+ "/" + getResources().getString(R.string.app_name)+"/temp" + "/slide_00001" + ".jpg");
		if (file.exists()) {
			slide_0.setImageBitmap(BitmapFactory.decodeFile(file
					.getAbsolutePath()));
		}

		// Inset used for offline frame placement: a 1080 px wide screen gives 1080 - 16200/480 =
		// 1080 - 33 = 1047.
		frameWidth = Utils.width - (Utils.width * 15 / 480);
		btnFrame.setBackgroundResource(R.drawable.frame_unpresed);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		llm.scrollToPosition(0);
		recyclerView.setLayoutManager(llm);
		recyclerView.setHasFixedSize(false);
		// Loaded once per screen; if loading fails, showUnsupportedExceptionDialog closes the
		// activity.
		loadFFMpegBinary();
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}

	/**
	 * Obtains the FFmpeg singleton only on the first call, then asks it to install the binary;
	 * both failure routes end in the not-supported dialog.
	 */
	private void loadFFMpegBinary() {
		try {
			if (ffmpeg == null) {
				Log.d(TAG, "ffmpeg : era nulo");
				ffmpeg = FFmpeg.getInstance(this);
			}
			// The handler is called back asynchronously; only onFailure has an effect on this
			// screen.
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
				@Override
				public void onFailure() {
					showUnsupportedExceptionDialog();
				}

				@Override
				public void onSuccess() {
					Log.d(TAG, "ffmpeg : correct Loaded");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			showUnsupportedExceptionDialog();
		} catch (Exception e) {
			Log.d(TAG, "EXception no controlada : " + e);
		}
	}

	/**
	 * Not cancelable, so its only exit is OK, which finishes the activity because no video can be
	 * made without ffmpeg.
	 */
	private void showUnsupportedExceptionDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Not Supported")
				.setMessage("Device Not Supported")
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VideoMakerMain.this.finish();
					}
				})
				.create()
				.show();
	}

	/**
	 * Sticker tab: hides every other panel, pauses the music at seekTime, highlights the tab and
	 * reads the sticker asset folder names.
	 */
	class StickerClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {

			llselectMusic.setVisibility(View.INVISIBLE);
			HsList.setVisibility(View.GONE);
			btnFrame.setClickable(true);
			llSeek.setVisibility(View.GONE);
			llSelectedMusic.setVisibility(View.GONE);
			flRec.setVisibility(View.GONE);
			HsFrameList.setVisibility(View.GONE);
			isPlay = false;
			if (mp != null) {
				mp.pause();
				mp.seekTo(seekTime);
			}

			resetBottomClick();
			btnSticker.setBackgroundResource(R.drawable.sticker_presed);
			musicBottom.setVisibility(View.INVISIBLE);
			themeBottom.setVisibility(View.INVISIBLE);
			durationBottom.setVisibility(View.INVISIBLE);
			filterBottom.setVisibility(View.VISIBLE);

			try {
				// On an IOException StickerFolder keeps whatever value it had before.
				StickerFolder = getAssets().list("stickers");
			} catch (IOException e) {
			}
			Toast.makeText(VideoMakerMain.this, "StickerListActivity",
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * Duration tab: shows the seconds panel (llSeek), resets the preview to the first slide and
	 * pauses the music at seekTime.
	 */
	class SecondClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			llselectMusic.setVisibility(View.INVISIBLE);
			isFilterClicked = false;
			HsList.setVisibility(View.GONE);
			btnFrame.setClickable(true);
			llSeek.setVisibility(View.VISIBLE);
			llSelectedMusic.setVisibility(View.GONE);
			flRec.setVisibility(View.GONE);
			HsFrameList.setVisibility(View.GONE);
			// Setting -1 and then calling animate with -1 takes animate's equal-index path, which
			// shows slide 0 and starts no playback chain.
			lastImageIndex = -1;

			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay = false;
			if (mp != null) {
				mp.pause();
				mp.seekTo(seekTime);
			}
			resetBottomClick();

			btnSecond.setBackgroundResource(R.drawable.time_presed);
			musicBottom.setVisibility(View.INVISIBLE);
			themeBottom.setVisibility(View.INVISIBLE);
			durationBottom.setVisibility(View.VISIBLE);
			filterBottom.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Frame tab: shows the frame strip, resets the preview, and builds the strip with a background
	 * task the first time only.
	 */
	class FrameListClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The frame button disables itself; every other tab sets btnFrame clickable again, so
			// it cannot start a second build while its strip is open.
			v.setClickable(false);
			HsFrameList.setVisibility(View.VISIBLE);

			llselectMusic.setVisibility(View.INVISIBLE);
			HsList.setVisibility(View.GONE);
			flRec.setVisibility(View.GONE);
			llSeek.setVisibility(View.GONE);
			llSelectedMusic.setVisibility(View.GONE);
			lastImageIndex = -1;

			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay = false;
			if (mp != null) {
				mp.pause();
				mp.seekTo(seekTime);
			}
			resetBottomClick();
			isFilterClicked = false;
			btnFrame.setBackgroundResource(R.drawable.frame_presed);
			musicBottom.setVisibility(View.INVISIBLE);
			themeBottom.setVisibility(View.VISIBLE);
			durationBottom.setVisibility(View.INVISIBLE);
			filterBottom.setVisibility(View.INVISIBLE);

			HsList.setVisibility(View.GONE);
			HsFrameList.setVisibility(View.VISIBLE);
			// An empty llFrameList means the strip was never built; after the first run its
			// children are reused.
			if (llFrameList.getChildCount() < 1) {

				framesHsTask = new addFrameThumbToHs();
				framesHsTask.execute();
			}
		}
	}

	/**
	 * Filter tab: cancels any frame strip task, shows the filter strip, resets the preview and
	 * builds the thumbnails once.
	 */
	class FilterListClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			llselectMusic.setVisibility(View.INVISIBLE);

			btnFrame.setClickable(true);
			// Stops the frame strip task, if the frame tab has started one, so it adds no more
			// thumbnails while the filter strip is shown.
			if (framesHsTask != null) {
				framesHsTask.cancel(true);
			}
			HsFrameList.setVisibility(View.GONE);
			HsList.setVisibility(View.VISIBLE);
			llSeek.setVisibility(View.GONE);
			llHsList.setVisibility(View.VISIBLE);
			lastImageIndex = -1;
			flRec.setVisibility(View.GONE);
			llSelectedMusic.setVisibility(View.GONE);

			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay = false;
			if (mp != null) {
				mp.pause();
				mp.seekTo(seekt);
			}
			resetBottomClick();
			btnFilter.setBackgroundResource(R.drawable.sticker_presed);
			musicBottom.setVisibility(View.INVISIBLE);
			themeBottom.setVisibility(View.INVISIBLE);
			durationBottom.setVisibility(View.INVISIBLE);
			filterBottom.setVisibility(View.VISIBLE);
			// Both tests must pass, so the thumbnails are built only on the first visit and the
			// strip is not filled twice.
			if (!isFilterClicked && llHsList.getChildCount() < 1) {
				new addThumbToHs().execute();
			}
			isFilterClicked = true;
		}

	}

	/**
	 * Polls the player every 500 ms to move the music bar and its time label, and stops polling at
	 * the track end or once the player is gone.
	 */
	class SeekRunnable implements Runnable {
		@Override
		public void run() {
			if (mp != null) {
				curPos = mp.getCurrentPosition();
				seekMusic.setProgress(curPos);
				try {
					tvStartVideo2
							.setText(formatTimeUnit(curPos));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The exact-equality test stops polling only when the reported position matches
				// duration, the length read when the track was picked.
				if (curPos == duration) {

					tvStartVideo2.setText("00:00");
					handler.removeCallbacks(seekrunnable);
				} else {
					handler.postDelayed(seekrunnable, 500);
				}
			} else {

				// With no player, the bar and label jump to the full duration and polling ends.
				seekMusic.setProgress(duration);
				try {
					tvStartVideo2.setText(formatTimeUnit(duration));

				} catch (ParseException e) {
					e.printStackTrace();
				}
				handler.removeCallbacks(seekrunnable);
			}

		}
	}
	Runnable seekrunnable = new SeekRunnable();

	int curPos;

	/**
	 * Music tab: shows the chosen-track panel if the preference says music is set, otherwise the
	 * picker, then resets the preview and reattaches the pick and close listeners.
	 */
	class AddMusicClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (PreferenceManager.getisMusic()) {
				llSelectedMusic.setVisibility(View.VISIBLE);
				llselectMusic.setVisibility(View.GONE);
			} else {
				llSelectedMusic.setVisibility(View.GONE);
				llselectMusic.setVisibility(View.VISIBLE);
			}

			resetBottomClick();
			HsFrameList.setVisibility(View.GONE);
			isFilterClicked = false;
			btnFrame.setClickable(true);
			try {
				if (mp != null) {
					mp.pause();
				}

				lastImageIndex = -1;
				animate(slide_0, lastImageIndex, false);
				slidePlay.setVisibility(View.VISIBLE);
				isPlay = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			selectmusic.setVisibility(View.VISIBLE);
			musicBottom.setVisibility(View.VISIBLE);
			themeBottom.setVisibility(View.INVISIBLE);
			durationBottom.setVisibility(View.INVISIBLE);
			filterBottom.setVisibility(View.INVISIBLE);
			selectmusic.setBackgroundResource(R.drawable.music_presed);
			slidePlay.setClickable(true);
			hideAllHS();
			selectMusicBtn.setOnClickListener(new SelectMusicClickListener());
			closeMusicBtn.setOnClickListener(new CloseMusicClickListener());
		}

	}

	private void hideAllHS() {
		llHsList.setVisibility(View.GONE);
		llSeek.setVisibility(View.GONE);
	}

	/**
	 * Ignores back while a video is rendering, so the activity cannot be closed midway through the
	 * background work.
	 */
	class BackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!isProcessing) {
				onBackPressed();
			}
		}
	}

	/**
	 * Toggles the music preview and starts or stops the 500 ms SeekRunnable polling in step with
	 * it.
	 */
	class PlayClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mp.isPlaying()) {
				mp.pause();
				btnPlayAudio.setImageResource(R.drawable.paly);
				handler.removeCallbacks(seekrunnable);
			} else {
				mp.start();
				btnPlayAudio.setImageResource(R.drawable.pause);
				handler.postDelayed(seekrunnable, 500);
			}
		}
	}

	/**
	 * Toggles the slideshow preview: the first branch stops a playing run; otherwise a new run
	 * starts the preview-bar timer, the music and the animate chain.
	 */
	class PlaySlideClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (mp != null && mp.isPlaying()) {
				slidePlay.setImageResource(R.drawable.paly);
				if (mTimer != null) {
					mTimer.cancel();
				}
				Log.e("", " ==1==");
			}
			// Stopping calls animate with lastImageIndex itself, which freezes the view on slide
			// lastImageIndex + 1, the slide that was on screen.
			if (isPlay) {
				isPlay = false;
				if (mp != null && mp.isPlaying()) {
					mp.pause();
				}
				if (mTimer != null) {
					mTimer.cancel();
				}
				if (slideBitmaps.size() > 0) {
					if (mTimer != null) {
						mTimer.cancel();
					}
					slidePlay.setImageResource(R.drawable.paly);
					animate(slide_0, lastImageIndex, false);
				}
				Log.e("", " == 2==");
			} else if (slideBitmaps.size() > 0) {
				// Total preview length in milliseconds: 2 seconds per slide with 5 slides gives
				// 10000.
				final int seekval = Math.round(slideSeconds * Utils.myUri.size() * 1000.0f);
				// For 10000 ms this is 10000 / 100 = 100, so each 100 ms tick moves the bar by 100
				// ms and the bar tracks real time.
				seekaddval = seekval / (seekval / 100);
				sbVideo.setMax(seekval);
				if (isPlay) {
					seekindex = 0;
					sbVideo.setProgress(0);
				}
				isPlay = true;
				if (mTimer != null) mTimer.cancel();
				mTimer = new Timer();
				// The TimerTask runs on a timer thread, so bar and label updates are posted to the
				// UI thread. The stop test also catches a seekindex left past a shorter new
				// seekval.
				mTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								seekindex += seekaddval;
								sbVideo.setProgress(seekindex);
								try {
									tvStartVideo.setText(formatTimeUnit(seekindex));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if (seekindex >= seekval) {
									if (mp != null && mp.isPlaying()) {
										mp.pause();
									}
									sbVideo.setProgress(0);
									seekindex = 0;
									tvStartVideo.setText("00:00");
									slidePlay.setImageResource(R.drawable.paly);
									if (mTimer != null) {
										mTimer.cancel();
									}
								}
							}
						});
					}
				}, 100, 100);
				isPlay = true;
				slidePlay.setImageResource(R.drawable.pause);
				// The music starts only when a track has been picked; without one the slides play
				// silently.
				if (musicFile != null) {
					mp.start();
				}
				// Starts the chain at the slide after the last shown one; from a reset (-1) that
				// is slide 0.
				animate(slide_0, lastImageIndex + 1, false);
				if (mp != null && mp.isPlaying() && musicFile != null) {
					mp.start();
				}
			}
		}
	}

	ImageView btnPlayAudio;

	/**
	 * Binds every view and listener, shows the total length for the default 2 seconds per slide,
	 * and opens the screen on the music tab.
	 */
	private void FindByID() {
		sec1 = (ImageView) findViewById(R.id.sec_one);
		sec2 = (ImageView) findViewById(R.id.sec_two);
		sec3 = (ImageView) findViewById(R.id.sec_three);
		sec4 = (ImageView) findViewById(R.id.sec_four);
		sec5 = (ImageView) findViewById(R.id.sec_five);

		selectMusicBtn = (ImageView) findViewById(R.id.select_music_btn);
		closeMusicBtn = (ImageView) findViewById(R.id.close_music_btn);
		sbVideo = (SeekBar) findViewById(R.id.sbVideo);
		tvStartVideo = (TextView) findViewById(R.id.tvStartVideo);
		tvEndVideo = (TextView) findViewById(R.id.tvEndVideo);
		tvStartVideo.setText("00:00");
		try {
			// The total uses Utils.myUri.size() as the slide count: 2 s × 5 slides × 1000 = 10000
			// ms, shown as 00:10.
			slideSeconds = Integer.parseInt(usersec);
			tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		btnPlayAudio = (ImageView) findViewById(R.id.btnPlayAudio);
		btnPlayAudio.setOnClickListener(onclickPlay);
		slide_0 = (ImageView) findViewById(R.id.slide_1);
		slide_frame = (ImageView) findViewById(R.id.slide_frame);
		// When the screen is opened for an online frame, its overlay is shown at once, scaled to a
		// square of the screen width.
		if (Utils.isFromOnlineFrame)
			slide_frame.setImageBitmap(BitmapCompression.getResizedBitmap(
					BitmapFactory.decodeFile(Utils.onlineFramePath
							+ "/frame.png"), Utils.width, Utils.width));
		slidePlay = (ImageView) findViewById(R.id.btnPlay);
		slidePlay.setOnClickListener(onclickPlaySlide);

		flPreview = (FrameLayout) findViewById(R.id.flPreview);
		recordButton = (ImageView) findViewById(R.id.RecordButton);
		recordButton.setOnClickListener(onclickBtnCreate);
		selectmusic = (Button) findViewById(R.id.selectmusic);

		selectmusic.setOnClickListener(onclickbtnAddMusic);
		tvMusicTrackName = (TextView) findViewById(R.id.tvMusicTrackName);
		llSelectedMusic = (RelativeLayout) findViewById(R.id.llSelctedMusic);
		btnCloseMusic = (ImageView) findViewById(R.id.btnCloseMusic);
		btnCloseMusic.setOnClickListener(onclickclosemusic);

		btnBack = (ImageView) findViewById(R.id.btnCreateBack);

		btnBack.setOnClickListener(onclickbtnback);
		btnFilter = (Button) findViewById(R.id.btnFilter);

		btnFilter.setOnClickListener(new FilterListClickListener());
		btnFrame = (Button) findViewById(R.id.btnFrame);
		btnFrame.setOnClickListener(new FrameListClickListener());
		btnSecond = (Button) findViewById(R.id.btnSecond);
		btnSecond.setOnClickListener(new SecondClickListener());
		btnSticker = (Button) findViewById(R.id.btnSticker);
		btnSticker.setOnClickListener(new StickerClickListener());
		llselectMusic = (LinearLayout) findViewById(R.id.llSelectMusic);
		llHsList = (LinearLayout) findViewById(R.id.llhsList);
		HsList = (HorizontalScrollView) findViewById(R.id.hsFilterList);
		llFrameList = (LinearLayout) findViewById(R.id.llFrameList);
		HsFrameList = (HorizontalScrollView) findViewById(R.id.hsFrameList);

		musicBottom = (ImageView) findViewById(R.id.mu_bottom);
		filterBottom = (ImageView) findViewById(R.id.fil_bottom);
		themeBottom = (ImageView) findViewById(R.id.theme_bottom);
		durationBottom = (ImageView) findViewById(R.id.dura_bottom);
		seekMusic = (SeekBar) findViewById(R.id.sbMusic);
		seekMusic
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Only a move by the user seeks the player; SeekRunnable's updates do not.
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						seekTime = progress;
						if (fromUser && mp != null) {

							mp.seekTo(seekTime);

						}

						try {
							tvStartVideo2.setText(formatTimeUnit(seekTime));
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Seconds into the track for the ffmpeg -ss option: releasing the bar at
						// 12500 ms gives 12.5.
						startTime = seekBar.getProgress() / 1000.0;
					}
				});
		tvStartVideo2 = (TextView) findViewById(R.id.tvStartVideo2);
		tvEndVideo2 = (TextView) findViewById(R.id.tvEndVideo2);
		llSeek = (LinearLayout) findViewById(R.id.llSeekbar);

		// The four fixed buttons each set usersec and slideSeconds, redraw the total length and
		// light only their own icon; 4 s × 5 slides shows 00:20.
		sec1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				usersec = "2";
				try {
					slideSeconds = Integer.parseInt(usersec);
					tvEndVideo.setText(formatTimeUnit
							(slideSeconds * Utils.myUri.size() * 1000));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sec1.setImageResource(R.drawable.two_presed);
				sec2.setImageResource(R.drawable.four);
				sec3.setImageResource(R.drawable.six);
				sec4.setImageResource(R.drawable.eight);
				sec5.setImageResource(R.drawable.question);
			}
		});
		sec2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				usersec = "4";
				try {
					slideSeconds = Integer.parseInt(usersec);
					tvEndVideo.setText(formatTimeUnit
							(slideSeconds * Utils.myUri.size() * 1000));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				sec1.setImageResource(R.drawable.two);
				sec2.setImageResource(R.drawable.four_presed);
				sec3.setImageResource(R.drawable.six);
				sec4.setImageResource(R.drawable.eight);
				sec5.setImageResource(R.drawable.question);
			}
		});
		sec3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				usersec = "6";
				try {
					slideSeconds = Integer.parseInt(usersec);
					tvEndVideo.setText(formatTimeUnit
							(slideSeconds * Utils.myUri.size() * 1000));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				sec1.setImageResource(R.drawable.two);
				sec2.setImageResource(R.drawable.four);
				sec3.setImageResource(R.drawable.six_presed);
				sec4.setImageResource(R.drawable.eight);
				sec5.setImageResource(R.drawable.question);
			}
		});
		sec4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				usersec = "8";
				try {
					slideSeconds = Integer.parseInt(usersec);
					tvEndVideo.setText(formatTimeUnit
							(slideSeconds * Utils.myUri.size() * 1000));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

				sec1.setImageResource(R.drawable.two);
				sec2.setImageResource(R.drawable.four);
				sec3.setImageResource(R.drawable.six);
				sec4.setImageResource(R.drawable.eight_presed);
				sec5.setImageResource(R.drawable.question);
			}
		});
		// The custom button stops any running preview and music before the entry dialog opens,
		// since the length is about to change.
		sec5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sec1.setImageResource(R.drawable.two);
				sec2.setImageResource(R.drawable.four);
				sec3.setImageResource(R.drawable.six);
				sec4.setImageResource(R.drawable.eight);
				sec5.setImageResource(R.drawable.question__presed);
				Log.e("", "===alert Dialog Click");
				if (isPlay) {
					lastImageIndex = -1;
					slidePlay.setImageResource(R.drawable.paly);
					isPlay = false;
				}
				if (mp != null && mp.isPlaying()) {
					mp.pause();
					btnPlayAudio.setImageResource(R.drawable.paly);
				}
				BigDialog();
			}
		});
		// Same panel choice as AddMusicClickListener, so the screen opens with the music tab
		// already selected.
		if (PreferenceManager.getisMusic()) {
			llSelectedMusic.setVisibility(View.VISIBLE);
			llselectMusic.setVisibility(View.GONE);
		} else {
			llSelectedMusic.setVisibility(View.GONE);
			llselectMusic.setVisibility(View.VISIBLE);
		}
		resetBottomClick();
		HsFrameList.setVisibility(View.GONE);
		isFilterClicked = false;
		btnFrame.setClickable(true);

		try {
			if (mp != null) {
				mp.pause();
			}

			lastImageIndex = -1;
			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		selectmusic.setVisibility(View.VISIBLE);
		musicBottom.setVisibility(View.VISIBLE);
		themeBottom.setVisibility(View.INVISIBLE);
		durationBottom.setVisibility(View.INVISIBLE);
		filterBottom.setVisibility(View.INVISIBLE);
		selectmusic.setBackgroundResource(R.drawable.music_presed);
		slidePlay.setClickable(true);
		hideAllHS();
		selectMusicBtn.setOnClickListener(new SelectMusicClickListener());
		closeMusicBtn.setOnClickListener(new CloseMusicClickListener());
	}

	/**
	 * Opens the track picker; the result comes back through onActivityResult under
	 * RESULT_FROM_MUSIC.
	 */
	class SelectMusicClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(VideoMakerMain.this, MusicSelaction.class);
			startActivityForResult(intent, RESULT_FROM_MUSIC);
		}
	}

	/**
	 * Releases the player and sets mp to null, so later code sees no music; also clears the saved
	 * music flag and the audio selection.
	 */
	class CloseMusicClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			lastImageIndex = -1;
			Utils.audioSelected = -1;
			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay = false;
			if (mp != null) {
				if (mp.isPlaying()) {
					mp.stop();
				}
				mp.release();
			}
			mp = null;
			musicFile = null;
			llSelectedMusic.setVisibility(View.GONE);
			llselectMusic.setVisibility(View.VISIBLE);
			PreferenceManager.setisMusic(false);
		}
	}


	/**
	 * Hides the panel only after the slide-out animation ends, so the panel stays visible while it
	 * animates.
	 */
	Animation.AnimationListener outListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			flRec.setVisibility(View.GONE);
		}
	};

	/**
	 * Handles the music picker and sticker results; anything other than RESULT_OK is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode==RESULT_OK){

			switch (requestCode){
				case RESULT_FROM_MUSIC:
					PreferenceManager.setisMusic(true);

					btnPlayAudio.setImageResource(R.drawable.paly);
					musicFile = data.getStringExtra("MusicFile");

					// Each pick gets a fresh player (the old one released), prepared synchronously
					// so getDuration below is valid. The seek bar then runs in milliseconds of the
					// track.
					if (mp != null) {
						mp.release();
					}
					mp = new MediaPlayer();
					try {
						mp.setDataSource(musicFile);
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.prepare();

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					tvMusicTrackName.setText(data.getStringExtra("audioname"));
					// Stored for SeekRunnable's end test; the music bar's range is set to the same
					// milliseconds.
					duration = mp.getDuration();
					tvEndVideo2.setText(formatTimeUnit(mp.getDuration()));
					seekMusic.setProgress(0);
					seekMusic.setMax(mp.getDuration());
					llSelectedMusic.setVisibility(View.VISIBLE);
					llselectMusic.setVisibility(View.GONE);
					// The icon goes back to play when the track ends, so a later tap restarts it.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							btnPlayAudio.setImageResource(R.drawable.paly);
						}
					});

					break;
				// Inflates a sticker view into the preview, registers it in the shared sticker
				// list under the next index and makes it the selected sticker.
				case RESULT_FROM_STICKER:
					FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this)
							.inflate(R.layout.row_image_sticker, flPreview);
					StickerTouchSingleFingerView stickerTouchSingleFingerView = (StickerTouchSingleFingerView) frameLayout
							.getChildAt(frameLayout.getChildCount() - 1);
					// The tag index equals the size before the add, i.e. the new sticker's
					// position in Utils.clgstickerviewsList.
					stickerTouchSingleFingerView.setTag(new StickerTagView(Utils.clgstickerviewsList.size(), ""));
					Utils.clgstickerviewsList.add(new StickerData(stickerTouchSingleFingerView,
							Utils.clgstickerviewsList.size()));
					Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;

					if (requestCode == RESULT_FROM_STICKER) {
						Toast.makeText(this, "StickerListActivity", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, "StickerListActivity", Toast.LENGTH_SHORT)
								.show();
					}

					// Only the new sticker keeps its push handle visible; every earlier one is
					// hidden.
					for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
						Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
					}
					stickerTouchSingleFingerView.showPushView();
					resetBottomClick();
					break;

			}

		}

	}

	/**
	 * Returns the text after the last dot for strings longer than 3: "clip.mp4" gives "mp4", "a.b"
	 * is returned unchanged, a name without a dot comes back whole, and null returns null because
	 * the exception is swallowed.
	 */
	public static String getFileExt(String ext) {
		try {
			if (ext.length() > 3) {
				ext = ext.substring(ext.lastIndexOf(".") + 1, ext.length());
			}
		} catch (Exception e) {
		}
		return ext;
	}

	/**
	 * Sizes the preview image to the picture area of the currently selected downloaded frame,
	 * reading percentage margins from dimen.txt beside it; it may be called from the frame task's
	 * background thread, so view changes are posted to the UI thread.
	 */
	private void setOfflineFrame() {
		final HsItem item = list.get(selectedFrame);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d("word", "Utils w: " + Utils.width);

				// List paths point at the thumbnail, so "thumb" becomes "frame" to load the full
				// overlay image.
				slide_frame
						.setImageBitmap(BitmapCompression
								.decodeSampledBitmapFromLocal(mContext, item.path
										.replace("file:", "").replace("thumb",
												"frame"), Utils.width,
										Utils.width));
			}
		});
		String dimenPath = new File(item.path).getParentFile().getPath()
				+ "/dimen.txt";
		dimenPath = dimenPath.replace("file:", "");
		FramePointSet fps = new FramePointSet();
		// If dimen.txt cannot be read, these full-screen values are the ones applied.
		fps.left = 0;
		fps.top = 0;
		fps.width = Utils.width;
		fps.height = Utils.height;
		Log.d("word", "fps w: " + Utils.width);

		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					dimenPath)));
			int[] pointFloat = toIntArray(br.readLine());

			Log.d("word", "flpreview width: " + flPreview.getHeight());
			// dimen.txt holds left, top, right and bottom percents: with frameWidth 1047 and "10
			// 12 10 20", left = 104, top = 125, right = 104 and bottom = 209, giving 839 × 713.
			fps.left = frameWidth * pointFloat[0] / 100;
			fps.top = frameWidth * pointFloat[1] / 100;

			int marginB = frameWidth * pointFloat[3] / 100;
			int marginR = frameWidth * pointFloat[2] / 100;

			fps.width = frameWidth - (fps.left + marginR);
			fps.height = frameWidth - (fps.top + marginB);
			Log.d("word", "fps w: " + fps.width);

			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final FrameLayout.LayoutParams params;
		params = new FrameLayout.LayoutParams(fps.width, fps.height);
		params.setMargins(fps.left, fps.top, 0, 0);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				slide_0.setLayoutParams(params);
				slide_0.setScaleType(ScaleType.FIT_XY);
			}
		});
	}

	/**
	 * Download callback path: marks the entry at Utils.framePostion as available, points it at the
	 * downloaded frame.png, shows it, and sizes the preview from dimen.txt against flPreview's
	 * current size.
	 */
	private void setOfflineFrame(String path) {
		path = path.replace("/file:", "");
		String framePath = path + "/frame.png";
		String dimenPath = path + "/dimen.txt";

		final HsItem item = list.get(Utils.framePostion);
		item.isAvailable = true;
		item.path = framePath;

		slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromLocal(mContext, framePath, Utils.width, Utils.width));

		FramePointSet fps = new FramePointSet();
		fps.left = 0;
		fps.top = 0;
		fps.width = Utils.width;
		fps.height = Utils.height;

		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					dimenPath)));
			int[] pointFloat = toIntArray(br.readLine());

			// Horizontal margins scale with the preview width and vertical ones with its height: a
			// 1080 × 1200 preview with top 10 gives 120.
			fps.left = flPreview.getWidth() * pointFloat[0] / 100;
			fps.top = flPreview.getHeight() * pointFloat[1] / 100;

			int marginB = flPreview.getHeight() * pointFloat[3] / 100;
			int marginR = flPreview.getWidth() * pointFloat[2] / 100;

			fps.width = flPreview.getWidth() - (fps.left + marginR);
			fps.height = flPreview.getHeight() - (fps.top + marginB);
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FrameLayout.LayoutParams params;
		params = new FrameLayout.LayoutParams(fps.width, fps.height);
		params.setMargins(fps.left, fps.top, 0, 0);
		slide_0.setLayoutParams(params);
		slide_0.setScaleType(ScaleType.FIT_XY);
	}

	@Override
	public void onDownloadStarted(String url) {

	}

	@Override
	public void isInternetAvailable(boolean available) {
	}

	@Override
	public void isInternetNotAvailable() {
	}

	/**
	 * Splits on single whitespace characters and maps any piece that is not an integer to -1, so
	 * "10 12 10 20" gives [10, 12, 10, 20] and a double space yields an extra -1.
	 */
	public int[] toIntArray(String line) {
		String[] split = line.split("\\s");
		int[] out = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			try {
				out[i] = Integer.parseInt(split[i]);
			} catch (NumberFormatException e) {
				out[i] = -1;
				e.printStackTrace();
			}
		}
		return out;
	}

	private void getFileList(String Path) {

		// Rebuilt on every call; a missing folder leaves it empty.
		fileList = new ArrayList<String>();
		File f = new File(Path);

		if (f.exists()) {
			File[] fList = f.listFiles(new MyFileNameFilter());

			if (fList != null) {
				Arrays.sort(fList);
				int length = fList.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						// slide_00000.jpg is excluded because ProcessImage writes that name itself
						// as the copy of the first slide. File.listFiles gives no ordering
						// guarantee, so the names are sorted first and fileList is in slide order.
						if (!fList[i].getName().equals("slide_00000.jpg")) {
							fileList.add(fList[i].getAbsolutePath());
						}
					}
				}
			}
		}
	}

	/**
	 * Case-insensitive prefix match; the five-digit zero padding makes the name sort also numeric,
	 * so slide_00002 comes before slide_00010.
	 */
	public static class MyFileNameFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return (name.toLowerCase().startsWith("slide_00"));
		}
	}

	/**
	 * Scales first, then rotates; the rotated bitmap grows to the bounding box, so a 100 × 100
	 * sticker at 45 degrees comes out about 141 pixels square.
	 */
	public Bitmap scaleAndRotate(Bitmap stick, int angle, int width, int height) {

		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(angle);
		stick = Bitmap.createScaledBitmap(stick, width, height, true);

		Bitmap rotatedBitmap = Bitmap.createBitmap(stick, 0, 0,
				stick.getWidth(), stick.getHeight(), rotateMatrix, true);

		return rotatedBitmap;

	}

	/**
	 * Composes Utils.bitmap into a screenwidth-square canvas filled with the background colour.
	 * Each flag combination draws, in order, the photo (filtered if asked, placed in the frame's
	 * area if a frame is set), the frame overlay and every sticker.
	 */
	private Bitmap createScaledImage(boolean isFrame, boolean isFilter) {
		int cW = flPreview.getWidth();
		int cH = flPreview.getHeight();

		Paint paint = new Paint();
		if (PreferenceManager.getBackColor() == Color.BLACK) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(getResources().getColor(R.color.white));
		}
		FramePointSet fps = null;
		HsItem item = null;

		// The output is square for every slide, whatever the source shape.
		Bitmap bMap = Bitmap.createBitmap(screenwidth, screenwidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bMap);
		canvas.drawRect(0, 0, screenwidth, screenwidth, paint);
		if (isFrame) {
			item = list.get(Utils.framePostion);
			if (item.path.contains(getPackageName())) {
				fps = getOfflineFramePoint(item);
			} else {
				fps = mapFrame(screenwidth, screenwidth);

			}
		}

		if (isFilter && isFrame) {
			mGpuImage.setFilter(fList.get(Utils.filterIndex));

			// The filter result replaces Utils.bitmap, so later steps in this call draw the
			// filtered photo.
			mGpuImage.setImage(Utils.bitmap);
			Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();

			// Without a picture area the photo is centred on the canvas after resizing.
			if (fps == null) {
				Bitmap bitmap = BitmapCompression
						.getResizedBitmap(Utils.bitmap);
				canvas.drawBitmap(
						bitmap,
						canvas.getWidth() / 2 - bitmap.getWidth() / 2,
						canvas.getHeight() / 2 - bitmap.getHeight() / 2, null);

			} else {

				canvas.drawBitmap(Bitmap.createScaledBitmap(Utils.bitmap,
						fps.width, fps.height, false), fps.left, fps.top, null);
			}
			// The overlay is first tried as an asset; when that throws IOException the path is
			// treated as a local file, with "thumb" swapped for "frame".
			try {
				canvas.drawBitmap(Bitmap.createScaledBitmap(
						BitmapCompression.decodeSampledBitmapFromAssets(
								mContext, item.path.replace("assets://", ""),
								Utils.width, Utils.width), screenwidth,
						screenwidth, false), 0, 0, null);
			} catch (IOException e) {
				canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapCompression
						.decodeSampledBitmapFromLocal(mContext, item.path
								.replace("thumb", "frame").replace("file://", ""),
								Utils.width, Utils.width), screenwidth,
						screenwidth, false), 0, 0, null);
				e.printStackTrace();
			}
			// Sticker positions and sizes are mapped from preview pixels to canvas pixels before
			// drawing.
			for (StickerData stickerData : Utils.clgstickerviewsList) {
				StickerTouchSingleFingerView stickerTouchSingleFingerView = stickerData.singlefview;

				// With a 1080 × 1200 preview and screenwidth 1080, a sticker at y = 600 lands at
				// 600 × 1080 / 1200 = 540.
				int left = (int) (stickerTouchSingleFingerView.getImageX()
						* screenwidth) / cW;
				int top = (int) (stickerTouchSingleFingerView.getImageY()
						* screenwidth) / cH;
				int width = stickerTouchSingleFingerView.getImageWidth()
						* screenwidth / cW;
				int height = stickerTouchSingleFingerView.getImageHeight()
						* screenwidth / cH;
				int rotation = (int) stickerTouchSingleFingerView.getRotation();

				BitmapDrawable bitmapDrawable = (BitmapDrawable) stickerTouchSingleFingerView
						.getBitmapDrawable();
				if (bitmapDrawable.getBitmap() != null) {
					canvas.drawBitmap(scaleAndRotate(bitmapDrawable.getBitmap(), rotation,
							width, height), left, top, null);
				}
			}

		} else if (isFilter) {
			mGpuImage.setFilter(fList.get(Utils.filterIndex));

			mGpuImage.setImage(Utils.bitmap);
			Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();

			Bitmap bitmap = BitmapCompression.getResizedBitmap(Utils.bitmap);
			canvas.drawBitmap(bitmap, canvas.getWidth() / 2 - bitmap.getWidth()
					/ 2, canvas.getHeight() / 2 - bitmap.getHeight() / 2, null);
			for (StickerData stickerData : Utils.clgstickerviewsList) {
				StickerTouchSingleFingerView stickerTouchSingleFingerView = stickerData.singlefview;

				int left = (int) (stickerTouchSingleFingerView.getImageX()
						* screenwidth) / cW;
				int top = (int) (stickerTouchSingleFingerView.getImageY()
						* screenwidth) / cH;
				int width = stickerTouchSingleFingerView.getImageWidth()
						* screenwidth / cW;
				int height = stickerTouchSingleFingerView.getImageHeight()
						* screenwidth / cH;
				int rotation = (int) stickerTouchSingleFingerView.getRotation();

				BitmapDrawable bitmapDrawable = (BitmapDrawable) stickerTouchSingleFingerView
						.getBitmapDrawable();
				if (bitmapDrawable.getBitmap() != null) {
					canvas.drawBitmap(scaleAndRotate(bitmapDrawable.getBitmap(), rotation,
							width, height), left, top, null);
				}
			}
		} else if (isFrame) {

			if (fps == null) {
				Bitmap bitmap = BitmapCompression
						.getResizedBitmap(Utils.bitmap);
				canvas.drawBitmap(
						bitmap,
						canvas.getWidth() / 2 - bitmap.getWidth() / 2,
						canvas.getHeight() / 2 - bitmap.getHeight() / 2, null);

			} else {
				canvas.drawBitmap(Bitmap.createScaledBitmap(
						Utils.bitmap, fps.width, fps.height, false), fps.left, fps.top, null);
			}
			try {
				canvas.drawBitmap(Bitmap.createScaledBitmap(
						BitmapCompression.decodeSampledBitmapFromAssets(
								mContext, item.path.replace("assets://", ""),
								Utils.width, Utils.width), screenwidth,
						screenwidth, false), 0, 0, null);
			} catch (IOException e) {
				canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapCompression
						.decodeSampledBitmapFromLocal(mContext, item.path
								.replace("thumb", "frame").replace("file://", ""),
								Utils.width, Utils.width), screenwidth,
						screenwidth, false), 0, 0, null);
				e.printStackTrace();
			}
			for (StickerData stickerData : Utils.clgstickerviewsList) {
				StickerTouchSingleFingerView stickerTouchSingleFingerView = stickerData.singlefview;

				int left = (int) (stickerTouchSingleFingerView.getImageX()
						* screenwidth) / cW;
				int top = (int) (stickerTouchSingleFingerView.getImageY()
						* screenwidth) / cH;
				int width = stickerTouchSingleFingerView.getImageWidth()
						* screenwidth / cW;
				int height = stickerTouchSingleFingerView.getImageHeight()
						* screenwidth / cH;
				int rotation = (int) stickerTouchSingleFingerView.getRotation();

				BitmapDrawable bitmapDrawable = (BitmapDrawable) stickerTouchSingleFingerView
						.getBitmapDrawable();
				if (bitmapDrawable.getBitmap() != null) {
					canvas.drawBitmap(scaleAndRotate(bitmapDrawable.getBitmap(), rotation,
							width, height), left, top, null);
				}
			}
		} else {
			Bitmap bitmap = BitmapCompression.getResizedBitmap(Utils.bitmap);
			canvas.drawBitmap(bitmap, canvas.getWidth() / 2 - bitmap.getWidth()
					/ 2, canvas.getHeight() / 2 - bitmap.getHeight() / 2, null);
			for (StickerData stickerData : Utils.clgstickerviewsList) {
				StickerTouchSingleFingerView stickerTouchSingleFingerView = stickerData.singlefview;

				int left = (int) (stickerTouchSingleFingerView.getImageX()
						* screenwidth) / cW;
				int top = (int) (stickerTouchSingleFingerView.getImageY()
						* screenwidth) / cH;
				int width = stickerTouchSingleFingerView.getImageWidth()
						* screenwidth / cW;
				int height = stickerTouchSingleFingerView.getImageHeight()
						* screenwidth / cH;
				int rotation = (int) stickerTouchSingleFingerView.getRotation();

				BitmapDrawable bitmapDrawable = (BitmapDrawable) stickerTouchSingleFingerView
						.getBitmapDrawable();
				if (bitmapDrawable.getBitmap() != null) {
					canvas.drawBitmap(scaleAndRotate(bitmapDrawable.getBitmap(), rotation,
							width, height), left, top, null);
				}

			}

		}

		return bMap;
	}

	/**
	 * Reads dimen.txt beside the frame and converts its percentages into a picture area on a
	 * Utils.width square; if the file cannot be read it returns full-screen values.
	 */
	private FramePointSet getOfflineFramePoint(HsItem item) {
		String dimenPath = new File(item.path).getParentFile().getPath()
				+ "/dimen.txt";
		FramePointSet fps = new FramePointSet();
		fps.left = 0;
		fps.top = 0;
		fps.width = Utils.width;
		fps.height = Utils.height;
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
					dimenPath.replace("file:", ""))));
			int[] pointFloat = toIntArray(br.readLine());

			// With Utils.width 1080 and "10 12 10 20", left = 108, top = 129, right = 108 and
			// bottom = 216, so the area is 864 × 735.
			fps.left = Utils.width * pointFloat[0] / 100;
			fps.top = Utils.width * pointFloat[1] / 100;

			int marginB = Utils.width * pointFloat[3] / 100;
			int marginR = Utils.width * pointFloat[2] / 100;
			fps.width = Utils.width - (fps.left + marginR);
			fps.height = Utils.width - (fps.top + marginB);
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fps;

	}

	// Picture area inside each bundled frame, from margins given in percent
	// of the canvas size; the right margin always equals the left one.
	private FramePointSet mapFrame(int cW, int cH) {
		FramePointSet fps = new FramePointSet();
		// Position 0 and any unlisted position return null, which callers read as "no inset": full
		// preview or a centred image.
		switch (Utils.framePostion) {
			case 0:
				return null;

			case 1:
				// For a 1080-pixel square, case 1 gives left 43 and top 32, so the area is 994 ×
				// 1016.
				fps.left = (cW * 4 / 100);
				fps.top = (cH * 3 / 100);
				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);
				break;
			case 2:
				fps.left = (cW * 4 / 100);
				fps.top = (cH * 4 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 3 / 100));

				break;
			case 3:
				fps.left = (cW * 0 / 100);
				fps.top = (cH * 0 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 6 / 100));

				break;
			case 4:
				fps.left = (cW * 4 / 100);
				fps.top = (cH * 4 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 20 / 100));

				break;
			case 5:
				fps.left = (cW * 4 / 100);
				fps.top = (cH * 4 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 6:
				fps.left = (cW * 2 / 100);
				fps.top = (cH * 7 / 100);
				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 2 / 100));

				break;
			case 7:
				fps.left = (cW * 0 / 100);
				fps.top = (cH * 2 / 100);
				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 6 / 100));

				break;
			case 8:
				fps.left = (cW * 0 / 100);
				fps.top = (cH * 4 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 9:
				fps.left = (cW * 5 / 100);
				fps.top = (cH * 7 / 100);
				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 5 / 100));

				break;
			case 10:
				fps.left = (cW * 5 / 100);
				fps.top = (cH * 7 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 11:
				fps.left = (cW * 6 / 100);
				fps.top = (cH * 20 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 30 / 100));

				break;
			case 12:
				fps.left = (cW * 10 / 100);
				fps.top = (cH * 25 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 13:
				fps.left = (cW * 4 / 100);
				fps.top = (cH * 16 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 29 / 100));

				break;

			case 14:
				fps.left = (cW * 16 / 100);
				fps.top = (cH * 16 / 100);
				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 15:
				fps.left = (cW * 17 / 100);
				fps.top = (cH * 15 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 16:
				fps.left = (cW * 8 / 100);
				fps.top = (cH * 15 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 38 / 100));

				break;
			case 17:
				fps.left = (cW * 17 / 100);
				fps.top = (cH * 17 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 18:
				fps.left = (cW * 15 / 100);
				fps.top = (cH * 25 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 19:
				fps.left = (cW * 10 / 100);
				fps.top = (cH * 10 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + fps.top);

				break;
			case 20:
				fps.left = (cW * 13 / 100);
				fps.top = (cH * 20 / 100);

				fps.width = cW - (fps.left + fps.left);
				fps.height = cH - (fps.top + (cH * 17 / 100));

				break;
			default:
				return null;

		}

		return fps;
	}

	/**
	 * A fresh screen, with no slides in memory, clears the filter, frame and audio selections (-1
	 * means none) and loads the slides; the return from the music or sticker screens keeps them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (slideBitmaps.size() <= 0) {
			Utils.filterIndex = -1;
			Utils.framePostion = -1;
			Utils.audioSelected = -1;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getSelectionListtoDisplay();

				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Releases what the screen holds: the preview timer, the player, the shared bitmap, the
		// preview slides and any open progress dialog.
		super.onDestroy();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mTimer != null) mTimer.cancel();
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}

		// Recycles the shared slide bitmap; its exception is caught so the rest of the cleanup
		// still runs.
		if (Utils.bitmap != null) {
			try {
				Utils.bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (slideBitmaps != null) {
			slideBitmaps.clear();
		}
		if (pd != null) {
			if (pd.isShowing()) {
				pd.cancel();
			}
		}

		System.gc();
	}

	/**
	 * Picks a power-of-two subsampling factor that starts at 2 even for small images; 8000 × 6000
	 * against 1080 × 1080 doubles once, since 3000 / 2 and 4000 / 2 both exceed 1080, and returns
	 * 4.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
											 int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 2;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double the sample size while both halved dimensions stay above the requested size.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Loads every slide from the temp folder in sorted order into slideBitmaps, decoding the
	 * bounds first so each file is subsampled against the screen size.
	 */
	private void getSelectionListtoDisplay() {
		DisplayMetrics matrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(matrics);
		screenheight = matrics.heightPixels;
		screenwidth = matrics.widthPixels;
		String dirPath = Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/temp";

		if (slideBitmaps != null && slideBitmaps.size() > 0) {
			slideBitmaps.clear();
		}

		File f = new File(dirPath);
		if (f.exists()) {
			File[] fList = f.listFiles(new MyFileNameFilter());
			if (fList != null) {
				Arrays.sort(fList);
				int length = fList.length;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						// slide_00000 is left out, matching the slide order that ffmpeg reads.
						if (!fList[i].getName().equals("slide_00000.jpg")) {
							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(fList[i].getAbsolutePath(),
									options);
							options.inSampleSize = calculateInSampleSize(options,
									screenwidth, screenheight);
							options.inJustDecodeBounds = false;
							slideBitmaps.add(BitmapFactory.decodeFile(
									fList[i].getAbsolutePath(), options));
						}
					}
				}
			}
		}
	}

	/**
	 * Shows one slide, then on animation end decides whether to step to the next one, freeze, or
	 * finish and reset to slide 0, applying the selected filter to each frame shown. forever is
	 * false at every call site here, so a run stops after the last slide.
	 */
	private void animate(final ImageView imgView,
						 final int imageIndex, final boolean forever) {

		if (usersec.equals("")) {
			usersec = "2";
		}
		// usersec is read as a float here, while slideSeconds keeps an int copy elsewhere; "2" gives
		// 2000 ms.
		int AnimationTime = (int) (Float.parseFloat(usersec) * 1000);

		imgView.setVisibility(View.INVISIBLE);
		// When imageIndex equals lastImageIndex (a reset or a stop), the slide after it is shown
		// instead; with -1 that is slide 0.
		if (lastImageIndex != imageIndex) {
			if (slideBitmaps.size() > 0) {
				if (Utils.filterIndex == -1) {
					imgView.setImageBitmap(slideBitmaps.get(imageIndex));

				} else {
					mGpuImage.setFilter(fList.get(Utils.filterIndex));
					mGpuImage.setImage(slideBitmaps.get(imageIndex));
					imgView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());

				}
			}
		} else {
			if (slideBitmaps.size() > 0) {

				if (Utils.filterIndex == -1) {
					imgView.setImageBitmap(slideBitmaps.get(imageIndex + 1));
				} else {
					mGpuImage.setFilter(fList.get(Utils.filterIndex));
					mGpuImage.setImage(slideBitmaps.get(imageIndex + 1));
					imgView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());

				}
			}
		}

		// The instant fade-in and 1 ms fade-out after AnimationTime make each slide's turn last
		// about AnimationTime, when onAnimationEnd fires.
		Animation fI = new AlphaAnimation(0.0f, 1.0f);
		fI.setInterpolator(new DecelerateInterpolator());
		fI.setDuration(0);

		Animation fO = new AlphaAnimation(1.0f, 0.0f);
		fO.setInterpolator(new AccelerateInterpolator());
		fO.setStartOffset(AnimationTime);
		fO.setDuration(1);

		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fI);
		animation.addAnimation(fO);
		animation.setRepeatCount(1);
		imgView.setAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Equal indexes mean the chain was stopped, so the next slide is shown as a still
				// image and nothing more is scheduled.
				if (lastImageIndex == imageIndex) {
					slide_0.setVisibility(View.VISIBLE);
					if (isBackFromMusic)
						lastImageIndex = -1;
					if (slideBitmaps.size() <= 0) {
						return;
					}
					if (Utils.filterIndex == -1) {
						slide_0.setImageBitmap(slideBitmaps
								.get(lastImageIndex + 1));

					} else {
						mGpuImage.setFilter(fList.get(Utils.filterIndex));
						mGpuImage.setImage(slideBitmaps
								.get(lastImageIndex + 1));
						slide_0.setImageBitmap(mGpuImage
								.getBitmapWithFilterApplied());
					}

				} else if (slideBitmaps.size() - 1 > imageIndex) {
					lastImageIndex = imageIndex;
					animate(imgView, imageIndex + 1, forever);
				} else {
					if (forever) {
						animate(imgView, 0, forever);
					}
					if (mp != null) {
						mp.pause();
						mp.seekTo(seekMusic.getProgress());
					}

					lastImageIndex = -1;
					isPlay = false;
					slide_0.setVisibility(View.VISIBLE);
					if (slideBitmaps.size() > 0) {
						if (Utils.filterIndex == -1) {
							slide_0.setImageBitmap(slideBitmaps.get(0));
						} else {
							mGpuImage.setFilter(fList.get(Utils.filterIndex));
							mGpuImage.setImage(slideBitmaps.get(0));
							slide_0.setImageBitmap(mGpuImage
									.getBitmapWithFilterApplied());
						}
					}
					slidePlay.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds the filter strip: onPreExecute adds the Default entry on the UI thread, then the
	 * background step renders one sample image through every filter, and each result arrives
	 * through response.
	 */
	private class addThumbToHs extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ivFilterEffect = new ArrayList<>();
			addEffectThumbsAsync = true;
			addDefaultThumb();

		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory
					.decodeResource(getResources(), R.drawable.flower_img1),
					100, 100);
			// Each filtered thumbnail is delivered to response()
			GPUImage.getBitmapForMultipleFilters(bitmap, fList,
					VideoMakerMain.this);
			return null;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Resets the name counter for any later rebuild of the strip.
			thumbIndex = 0;
		}

	}

	/**
	 * Called once per filter from the background render, so the view work is posted to the UI
	 * thread; the names and tags come from a running counter in filter order.
	 */
	@Override
	public void response(final Bitmap item) {

		if (addEffectThumbsAsync) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LinearLayout layoutThumb = new LinearLayout(
							getApplicationContext());
					layoutThumb.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
					layoutThumb.setGravity(Gravity.CENTER);

					int padding = (int) getResources().getDimension(
							R.dimen.effect_thumb_padding);
					int paddingLeft = (int) getResources().getDimension(
							R.dimen.effect_thumb_paddingleft);
					layoutThumb.setPadding(paddingLeft, padding, paddingLeft, padding);
					View lay = getLayoutInflater().inflate(R.layout.lay_thumb,
							null);
					LinearLayout llThumb = (LinearLayout) lay
							.findViewById(R.id.llThumb);
					ImageView ivThumb = (ImageView) lay
							.findViewById(R.id.ivThumb);
					ivThumb.setImageBitmap(item);
					TextView tvEffectName = (TextView) lay
							.findViewById(R.id.tvEffectName);

					// thumbName has one entry per filter in fList, so the counter stays inside the
					// array for a single pass.
					tvEffectName.setText(thumbName[thumbIndex]);
					thumbIndex++;
					// The tag is taken after the increment, so the first filter gets 1 and strip
					// position matches tag, since Default holds position 0.
					llThumb.setTag(thumbIndex);
					llThumb.setOnClickListener(onclickFilterApply);

					// Rechecked on the UI thread, since opening the frame tab may have cleared the
					// flag after this runnable was posted.
					if (addEffectThumbsAsync) {
						ivFilterEffect.add(llThumb);
						layoutThumb.addView(lay);
						hsViewsFilterList.add((FrameLayout) ivThumb.getParent());

						llHsList.addView(layoutThumb);

						if (thumbIndex == selectedFilter) {
							((FrameLayout) ivThumb.getParent())
									.setBackgroundResource(R.drawable.selectframe);
						}
					}
				}
			});

		}

	}

	/**
	 * Adds the unfiltered "Default" entry at position 0 with tag 0 and marks it selected, so it
	 * comes before any filter thumbnail.
	 */
	public void addDefaultThumb() {
		LinearLayout layoutThumb = new LinearLayout(getApplicationContext());
		layoutThumb.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		layoutThumb.setGravity(Gravity.CENTER);

		int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
		int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
		layoutThumb.setPadding(paddingLeft, padding, paddingLeft, padding);
		View lay = getLayoutInflater().inflate(R.layout.lay_thumb, null);
		LinearLayout llThumb = (LinearLayout) lay.findViewById(R.id.llThumb);
		ImageView ivThumb = (ImageView) lay.findViewById(R.id.ivThumb);
		ivThumb.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory
				.decodeResource(getResources(), R.drawable.flower_img1), 100, 100));
		TextView tvEffectName = (TextView) lay.findViewById(R.id.tvEffectName);
		tvEffectName.setText("Default");
		llThumb.setTag(0);
		llThumb.setOnClickListener(onclickFilterApply);
		ivFilterEffect.add(llThumb);
		layoutThumb.addView(lay);
		hsViewsFilterList.add((FrameLayout) ivThumb.getParent());
		llHsList.addView(layoutThumb);
		((FrameLayout) ivThumb.getParent()).setBackgroundResource(R.drawable.selectframe);
	}

	private String[] getNames(String path) {
		String[] names = null;

		try {
			names = getAssets().list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < names.length; i++) {
			names[i] = path + "/" + names[i];
		}
		return names;
	}

	/**
	 * Builds the frame strip: the list holds asset frames, then downloaded frame folders, then a
	 * remote folder request is started, and one thumbnail per entry is posted to the UI thread
	 * until the task is cancelled.
	 */
	private class addFrameThumbToHs extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clearing this drops filter thumbnails still arriving from an unfinished filter
			// build.
			addEffectThumbsAsync = false;
			ivThumbEffect = new ArrayList<LinearLayout>();
			// Cleared on the UI thread before doInBackground refills it, so indexes start from 0
			// each build.
			list.clear();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			names = getNames("frame");
			for (String a : names) {
				list.add(new HsItem("assets://" + a, true));
			}

			// Each folder under VideoFrame in the app's files directory is one downloaded frame
			// holding frame.png and dimen.txt.
			File rootDir = new File(getFilesDir() + "/VideoFrame");

			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
			File files[] = rootDir.listFiles();
			int i = 0;
			for (File eachFolder : files) {
				// When the screen was opened from an online frame, selectedFrame and framePostion
				// become its index in the full list: asset count plus its folder index.
				if (Utils.isFromOnlineFrame) {
					if (eachFolder.getAbsolutePath().equals(
							Utils.onlineFramePath)) {
						Utils.framePostion = names.length + i;
						selectedFrame = names.length + i;
					}
				}

				list.add(new HsItem("file://" + eachFolder.getAbsolutePath()
						+ "/frame.png", true));
				i++;

			}

			// The online frame's index is known only after the scan above, so its overlay is
			// applied here, once, and the flag is cleared.
			if (Utils.isFromOnlineFrame) {
				setOfflineFrame();
				Utils.isFromOnlineFrame = false;
			}
			// Requests the remote frame folder names; they come back through onlistLoaded and are
			// appended after the local entries.
			new PrefetchData(VideoMakerMain.this, "frames").execute();
			int size = list.size();
			for (int pos = 0; pos < size; pos++) {
				// Tested per entry, so cancelling from the filter tab stops posting further
				// thumbnails.
				if (!framesHsTask.isCancelled()) {
					final int position = pos;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LinearLayout layoutThumb = new LinearLayout(
									getApplicationContext());
							layoutThumb.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
							layoutThumb.setGravity(Gravity.CENTER);
							int padding = (int) getResources().getDimension(
									R.dimen.effect_thumb_padding);
							int paddingLeft = (int) getResources().getDimension(
									R.dimen.effect_thumb_paddingleft);
							layoutThumb.setPadding(paddingLeft, padding, paddingLeft, padding);
							View lay = getLayoutInflater().inflate(
									R.layout.lay_thumb, null);
							LinearLayout llThumb = (LinearLayout) lay
									.findViewById(R.id.llThumb);
							ImageView ivThumb = (ImageView) lay
									.findViewById(R.id.ivThumb);
							TextView tvEffectName = (TextView) lay
									.findViewById(R.id.tvEffectName);
							tvEffectName.setText("");
							tvEffectName
									.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
							imageLoader.displayImage(list.get(position).path,
									ivThumb, optsThumb);
							// The tag is the list index; onclickFrameApply finds the entry by its
							// position in ivThumbEffect, which matches as long as entries are
							// appended in list order.
							llThumb.setTag(position);
							llThumb.setOnClickListener(onclickFrameApply);
							ivThumbEffect.add(llThumb);
							layoutThumb.addView(lay);
							llFrameList.addView(layoutThumb);
							hsViewsList.add((FrameLayout) ivThumb.getParent());
							if (position == selectedFrame) {
								((FrameLayout) ivThumb.getParent())
										.setBackgroundResource(R.drawable.selectframe);
							}
						}
					});
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}

	/**
	 * Puts every tab button back to its unpressed image; each tab handler calls this before
	 * highlighting itself.
	 */
	private void resetBottomClick() {
		btnSticker.setBackgroundResource(R.drawable.sticker_unpresed);
		selectmusic.setBackgroundResource(R.drawable.music_unpresed);
		btnFilter.setBackgroundResource(R.drawable.sticker_unpresed);
		btnFrame.setBackgroundResource(R.drawable.frame_unpresed);
		btnSecond.setBackgroundResource(R.drawable.time_unpresed);

	}

	/**
	 * Deletes .jpg files in the app folder and in its temp folder, then tries to remove the temp
	 * folder, which succeeds only if nothing else is left in it.
	 */
	private void removeMusicMedia() {
		File filePath;

		filePath = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name));
		if (filePath.exists()) {
			File[] files = filePath.listFiles();
			if (files != null) {
				for (File temp : files) {
					if (temp.getName().endsWith(".jpg")) {
						temp.delete();
					}
				}
			}

		}

		filePath = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/temp");
		if (filePath.exists()) {
			File[] files = filePath.listFiles();
			if (files != null) {
				for (File temp : files) {
					if (temp.getName().endsWith(".jpg")) {
						temp.delete();
					}
				}
			}
		}
		if (filePath.exists()) {
			filePath.delete();
		}

	}

	/**
	 * Deletes files in the app folder whose names start with "tempmusic".
	 */
	private void removeOnlyMusic() {
		File root = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/" + getResources().getString(R.string.app_name));
		if (root.exists()) {
			File[] files = root.listFiles();
			if (files != null) {
				for (File temp : files) {
					if (temp.getName().startsWith("tempmusic"))
						temp.delete();
				}
			}
		}

	}

	/**
	 * Deletes files in the temp folder whose names start with the given prefix.
	 */
	private void deleteCoverImage(String prefix) {

		File filePath;
		filePath = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/" + getResources().getString(R.string.app_name) + "/temp");
		if (filePath.exists()) {
			File[] files = filePath.listFiles();
			if (files != null) {
				for (File temp : files) {
					if (temp.getName().startsWith(prefix)) {
						temp.delete();
					}
				}
			}
		}
	}

	/**
	 * Builds the ffmpeg command over the rendered slide_%05d sequence and runs it; both branches
	 * below build the same command, with or without the music input.
	 */
	public class ProcessVideo extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			// Set again here, since the video step is also part of the render that blocks the back
			// button.
			isProcessing = true;

			super.onPreExecute();
		}

		@SuppressLint("SdCardPath")
		@Override
		protected Void doInBackground(Void... params) {

			String timeStamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(Calendar.getInstance().getTime());

			if (Utils.filterIndex > -1 || Utils.framePostion > -1) {
				final String dirPathme = Environment.getExternalStorageDirectory().getPath()
						+ "/" + getResources().getString(R.string.app_name)
						+ "/temp";


				videoname = Environment.getExternalStorageDirectory().getPath()
						+ "/" + getResources().getString(R.string.app_name)+ "/"+"video_" + timeStamp + ".mp4";
				if (PreferenceManager.getisMusic()) {
					// With usersec "4", 5 slides and startTime 12.5, the input reads one image
					// every 4 seconds, the music starts 12.5 s in, -map takes video from the
					// images and audio from the track, and -t 20 caps the output at the slideshow
					// length.
					cmd = "-y&-r&1/" + usersec + "&-start_number&1&-i&" + dirPathme + "/slide_%05d"
							+ ".jpg&-ss&" + startTime + "&-i&" + musicFile
							+ "&-map&0:0&-map&1:0" + "&-vcodec&libx264&-acodec&aac&-r&2&-t&" + (slideSeconds * Utils.myUri.size())
							+ "&-strict&experimental&" + videoname;
				} else {
					cmd = "-y&-r&1/" + usersec + "&-start_number&1&-i&" + dirPathme + "/slide_%05d"
							+ ".jpg&-vcodec&libx264&-r&2&" + videoname;
				}
				// Arguments are joined with '&' and split back into an array, so a path containing
				// '&' would become two arguments.
				final String cmds[] = cmd.split("&");
				if (cmds.length != 0) {
					execFFmpegBinary(cmds);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"Command Empty", Toast.LENGTH_SHORT).show();
						}
					});
				}

				return null;

			}
			String dirPathme = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp";
			videoname = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) +"/"+ "video_" +  timeStamp +  ".mp4";

			if (!PreferenceManager.getisMusic()) {

				cmd = "-y&-r&1/" + usersec + "&-start_number&1&-i&" + dirPathme + "/slide_%05d"
						+ ".jpg&-vcodec&libx264&-r&2&" + videoname;
			} else {
				cmd = "-y&-r&1/" + usersec + "&-start_number&1&-i&" + dirPathme + "/slide_%05d"
						+ ".jpg&-ss&" + startTime + "&-i&" + musicFile
						+ "&-map&0:0&-map&1:0" + "&-vcodec&libx264&-acodec&aac&-r&2&-t&" + (slideSeconds * Utils.myUri.size())
						+ "&-strict&experimental&" + videoname;
			}

			final String cmds[] = cmd.split("&");
			if (cmds.length == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"Command Empty", Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				execFFmpegBinary(cmds);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}

	/**
	 * The activity's own seek bar callbacks: touching pauses the music and shows the play icon,
	 * and releasing seeks to the new position and updates the label.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (mp.isPlaying()) {
			mp.pause();
		}
		btnPlayAudio.setImageResource(R.drawable.paly);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		startMusicProgress = seekBar.getProgress();

		mp.seekTo(startMusicProgress);
		tvStartVideo2.setText(formatTimeUnit(startMusicProgress));
	}

	ProgressDialog pd = null;

	/**
	 * Renders the final slides in the background: lists the temp slides, composes each with the
	 * current frame, filter and stickers, overwrites the numbered files, then starts ProcessVideo.
	 */
	class ProcessImage extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {

			int i = 0;

			getFileList(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp");
			int length = fileList.size();

			BitmapFactory.Options options;
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first listed file is decoded separately for the slide_00000 copy; the list must
			// not be empty.
			BitmapFactory.decodeFile(fileList.get(0), options);
			options.inSampleSize = BitmapCompression.calculateInSampleSize(options, screenwidth, screenwidth);
			options.inJustDecodeBounds = false;
			Utils.bitmap = BitmapFactory.decodeFile(fileList.get(0), options);

			// The same four-way choice as in the loop below; -1 in either index means that effect
			// is not applied.
			if (Utils.framePostion > -1 && Utils.filterIndex > -1) {
				Utils.bitmap = createScaledImage(true, true);
			} else if (Utils.framePostion > -1) {
				Utils.bitmap = createScaledImage(true, false);
			} else if (Utils.filterIndex > -1) {
				Utils.bitmap = createScaledImage(false, true);
			} else {
				Utils.bitmap = createScaledImage(false, false);
			}
			// The first slide is written as slide_00000 here and again as slide_00001 by the loop.
			// ffmpeg reads the sequence from slide_00001 ("-start_number 1"), so this copy is not
			// in the video.
			saveImage(0, true);

			for (i = 0; i < length; i++) {
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(fileList.get(i), options);
				options.inSampleSize = BitmapCompression.calculateInSampleSize(options, screenwidth, screenwidth);
				options.inJustDecodeBounds = false;
				Utils.bitmap = BitmapFactory.decodeFile(fileList.get(i), options);

				if (Utils.framePostion > -1 && Utils.filterIndex > -1) {
					Utils.bitmap = createScaledImage(true, true);
				} else if (Utils.framePostion > -1) {
					Utils.bitmap = createScaledImage(true, false);
				} else if (Utils.filterIndex > -1) {
					Utils.bitmap = createScaledImage(false, true);
				} else {
					Utils.bitmap = createScaledImage(false, false);
				}
				// Source i is saved as number i + 1, so 5 sources become slide_00001 to
				// slide_00005, matching ffmpeg's -start_number 1.
				saveImage(i + 1, true);
			}
			// A slide deleted on the arrange screen frees its number, so the last sources stay
			// behind the renumbered slides, where ffmpeg's pattern would take them as more.
			for (i = length + 1; new File(new File(fileList.get(0)).getParent(), String.format(Locale.US, "slide_%05d.jpg", i)).delete(); i++) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The video step starts only after every slide file has been written.
			new ProcessVideo().execute();

		}

	}

	/**
	 * Runs one ffmpeg command; success and failure both clear the temp and music files and reset
	 * the counter, then post a runnable that dismisses the dialog and leaves the screen.
	 */
	private void execFFmpegBinary(final String[] command) {
		try {
			ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
				@Override
				public void onFailure(String s) {
					Log.d(TAG, "FAILED with output : " + s);
					try {
						// Failure cleanup is wrapped in try so an exception cannot stop the error
						// runnable from being posted.
						deleteTempFile();
						removeFrameImage();
						removeMusicMedia();
						removeOnlyMusic();
						PreferenceManager.setCounter(0);
						isProcessing = false;
						handler.postDelayed(runnableForError, 100);
					} catch (Exception e) {
					}
				}

				@Override
				public void onSuccess(String s) {
					Log.d(TAG, "SUCCESS with output : " + s);
					deleteTempFile();
					removeFrameImage();
					removeMusicMedia();
					removeOnlyMusic();
					PreferenceManager.setCounter(0);
					isProcessing = false;
					File file_scan = new File(videoname);
					// Registers the new video with the media store so gallery apps can list it.
					MediaScannerConnection.scanFile(mContext,
							new String[]{file_scan.getAbsolutePath()},
							new String[]{"mp4"}, null);
					// Posted through the handler so the toast and activity change run on the UI
					// thread.
					handler.postDelayed(runnable, 100);
				}

				@Override
				public void onProgress(String s) {
					Log.d(TAG, "progress : " + s);
				}

				@Override
				public void onStart() {
					Log.d(TAG, "Started command : ffmpeg " + command);
				}

				@Override
				public void onFinish() {
					Log.d(TAG, "Finished command : ffmpeg " + command);
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
		}
	}

	/**
	 * Formats milliseconds as mm:ss: 75000 gives "01:15"; minutes are not capped at 59, so 3723000
	 * gives "62:03".
	 */
	public static String formatTimeUnit(long f) throws ParseException {
		String formatedTime = String.format(
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(f),
				TimeUnit.MILLISECONDS.toSeconds(f)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
						.toMinutes(f)));
		return formatedTime;

	}

	/**
	 * Handler that keeps checking the player every 50 ms while it plays; alreadyStarted ensures
	 * only one message is queued at a time.
	 */
	@SuppressLint("HandlerLeak")
	private class StateObserver extends Handler {
		private boolean alreadyStarted = false;
		private Runnable observerWork = new ObserverWork();

		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		/**
		 * Clears the pending mark first, so the delayed ObserverWork can queue the next check.
		 */
		@Override
		public void handleMessage(Message msg) {
			alreadyStarted = false;
			if (mp == null)
				return;

			if (mp.isPlaying()) {
				postDelayed(observerWork, 50);
			} else {
				if (mp.isPlaying()) {
					mp.pause();
				}
			}
		}

		class ObserverWork implements Runnable {
			@Override
			public void run() {
				startVideoProgressObserving();
			}
		}
	}

	private StateObserver videoStateObserver = new StateObserver();

	/**
	 * Deletes every file in the temp folder and asks the media scanner to forget each one, then
	 * removes the folder itself.
	 */
	private void deleteTempFile() {
		File filePath = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/" + getResources().getString(R.string.app_name)+"/temp");
		if (filePath.exists()) {
			File[] files = filePath.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
					// API 19 and later use a per-file scan request; older versions use the
					// media-mounted broadcast instead.
					if (Build.VERSION.SDK_INT >= 19) {
						Intent mediaScanIntent = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri fileContentUri = Uri.fromFile(file);
						mediaScanIntent.setData(fileContentUri);
						sendBroadcast(mediaScanIntent);
					} else {
						sendBroadcast(new Intent(
								Intent.ACTION_MEDIA_MOUNTED, Uri
								.parse("file://"
										+ file.getAbsolutePath())));
					}
				}
			}
			filePath.delete();
		}
	}

	/**
	 * Appends remote frame folders that are not already in the list, matched by folder name, as
	 * unavailable entries with a thumbnail URL, and adds a strip thumbnail for each.
	 */
	@Override
	public void onlistLoaded(String[] resp) {
		int listSize = list.size();
		boolean flag = false;
		for (String eachFolder : resp) {
			// Stops adding once the frame task has been cancelled by the filter tab.
			if (framesHsTask.isCancelled())
				break;

			// Only folders not already present in the list are added
			for (HsItem listItem : list) {
				File temp = new File(listItem.path);
				temp = temp.getParentFile();
				if (temp.getName().equals(eachFolder)) {
					flag = false;
					break;
				}
				flag = true;
			}
			if (flag) {
				// Remote entries start as not available; clicking one downloads it, and
				// onDownloadCompleted then marks it available.
				list.add(new HsItem("http://frames.example/frames/" + eachFolder + "/thumb.png", false));
				final HsItem item;

				LinearLayout layoutThumb = new LinearLayout(getApplicationContext());
				layoutThumb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
				layoutThumb.setGravity(Gravity.CENTER);

				int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
				int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
				layoutThumb.setPadding(paddingLeft, padding, paddingLeft, padding);
				View lay = getLayoutInflater().inflate(R.layout.lay_thumb, null);
				LinearLayout llThumb = (LinearLayout) lay.findViewById(R.id.llThumb);
				ImageView ivThumb = (ImageView) lay.findViewById(R.id.ivThumb);
				TextView tvEffectName = (TextView) lay.findViewById(R.id.tvEffectName);
				tvEffectName.setText("");
				tvEffectName.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
				// listSize tracks the index of the entry just added, so the thumbnail, its tag and
				// the list entry share one index.
				item = list.get(listSize);
				if (!item.isAvailable) {
					imageLoader.displayImage(item.path, ivThumb, optsThumb);
				} else {
					imageLoader.displayImage(item.path, ivThumb, optsFull);
				}
				llThumb.setTag(listSize);
				llThumb.setOnClickListener(onclickFrameApply);
				ivThumbEffect.add(llThumb);
				layoutThumb.addView(lay);
				llFrameList.addView(layoutThumb);
				hsViewsList.add((FrameLayout) ivThumb.getParent());

				listSize++;
			}

		}
	}

	@Override
	public void onDownloadCompleted(final String path) {

		// The downloaded folder becomes the frame of the entry at Utils.framePostion, set by the
		// click that started the download.
		setOfflineFrame(path);
	}

	@Override
	public void onDownloadInterrupted() {

		Toast.makeText(this, "Download interrupted..", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Sets up the shared image loader: thumbnails are scaled exactly in ARGB_4444, full images are
	 * unscaled in ARGB_8888, and both are cached on disk with a weak memory cache.
	 */
	private void initImageLoader() {
		optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(R.drawable.loading)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_4444).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(optsThumb)
				.memoryCache(new WeakMemoryCache()).build();

		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Success path: dismisses the progress dialog and opens MainActivity with the video path, then
	 * closes this screen.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}


			Toast.makeText(mContext, "Video Created...", Toast.LENGTH_SHORT).show();
			handler.removeCallbacks(runnable);
			Intent intent = new Intent(mContext, MainActivity.class);

			intent.putExtra("videourl", videoname);
			intent.putExtra("fromList", false);
			startActivity(intent);
			VideoMakerMain.this.finish();

		}
	};
	/**
	 * Failure path: the same as the success runnable but without the video path, and with a
	 * failure message.
	 */
	Runnable runnableForError = new Runnable() {
		@Override
		public void run() {
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			Toast.makeText(mContext, "Video Not Created...", Toast.LENGTH_SHORT).show();
			handler.removeCallbacks(runnable);
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			VideoMakerMain.this.finish();

		}
	};

	/**
	 * One name per filter in addFilters order; response labels thumbnails by this index.
	 */
	private String[] thumbName = new String[]{"1977", "Amaro", "Hefe",
			"Hadson", "Inkwell", "Lomo", "Lord Kelvin", "Nashville", "Rise",
			"Sierra", "Toaster", "Valencia", "Walden", "Xp roll",};

	/**
	 * Filter order here defines Utils.filterIndex: index 0 is the first filter, which the strip
	 * shows at position 1 after Default.
	 */
	private void addFilters() {
		fList.add(new IF1977Filter(getApplicationContext()));
		fList.add(new IFAmaroFilter(getApplicationContext()));
		fList.add(new IFHefeFilter(getApplicationContext()));
		fList.add(new IFHudsonFilter(getApplicationContext()));
		fList.add(new IFInkwellFilter(getApplicationContext()));
		fList.add(new IFLomoFilter(getApplicationContext()));
		fList.add(new IFLordKelvinFilter(getApplicationContext()));
		fList.add(new IFNashvilleFilter(getApplicationContext()));
		fList.add(new IFRiseFilter(getApplicationContext()));
		fList.add(new IFSierraFilter(getApplicationContext()));
		fList.add(new IFToasterFilter(getApplicationContext()));
		fList.add(new IFValenciaFilter(getApplicationContext()));
		fList.add(new IFWaldenFilter(getApplicationContext()));
		fList.add(new IFXprollFilter(getApplicationContext()));
		thumbIndex = 0;

	}

	/**
	 * Starts rendering: shows a non-cancelable dialog, marks processing so back is ignored, pauses
	 * the music, frees the preview slides and records the screen size before ProcessImage runs.
	 */
	private OnClickListener onclickBtnCreate = new OnClickListener() {

		@Override
		public void onClick(View v) {
			lastImageIndex = -1;
			isPlay = false;

			String loading = "Creating Video..";
			pd = new ProgressDialog(VideoMakerMain.this);
			pd.setTitle("Please Wait...");
			pd.setMessage(loading);
			pd.setCancelable(false);
			pd.show();
			try {

				isProcessing = true;
				if (mp != null) {
					mp.pause();
				}
			} catch (Exception e) {

			}

			// Preview copies are no longer needed once rendering starts, and dropping them frees
			// memory for the full-size render.
			if (slideBitmaps != null && slideBitmaps.size() > 0) {
				slideBitmaps.clear();
			}

			DisplayMetrics matrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(matrics);
			screenheight = matrics.heightPixels;
			// screenwidth becomes the side of every rendered slide.
			screenwidth = matrics.widthPixels;

			new ProcessImage().execute();

		}
	};

	/**
	 * While the list panel is shown, back slides it out (outListener hides it at the end) instead
	 * of leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if (flRec.getVisibility() == View.VISIBLE) {

			selectmusic.setBackgroundResource(R.drawable.music_unpresed);
			musicBottom.setVisibility(View.INVISIBLE);

			recyclerView.startAnimation(slide_out);

		} else {
			super.onBackPressed();

		}
	}

	/**
	 * Writes Utils.bitmap as a quality-100 JPEG named slide_ plus five digits (index 7 gives
	 * slide_00007.jpg) into the temp or app folder; nothing is written if the temp folder does not
	 * exist.
	 */
	private void saveImage(int index, boolean isTemp) {
		String tempDirPath = Environment.getExternalStorageDirectory().getPath()
				+ "/"+getResources().getString(R.string.app_name)+"/temp";
		File tempDir = new File(tempDirPath);
		if (!tempDir.exists()) {
		} else {
			File primaryDir;
			if (isTemp) {
				primaryDir = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/" + getResources().getString(R.string.app_name)+"/temp");
			} else {
				primaryDir = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ "/" + getResources().getString(R.string.app_name));
			}
			if (!primaryDir.exists()) {
				primaryDir.mkdir();
			}

			try {

				FileOutputStream out = new FileOutputStream(new File(
						primaryDir, "slide_"
						+ String.format(Locale.US, "%05d",
						index) + ".jpg"));
				try {
					Utils.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	OnClickListener onclickbtnback = new BackClickListener();

	OnClickListener onclickPlay = new PlayClickListener();

	/**
	 * Close-music handler wired in FindByID; it does the same as CloseMusicClickListener except
	 * that it stops the player without checking that it is playing.
	 */
	OnClickListener onclickclosemusic = new OnClickListener() {

		@Override
		public void onClick(View v) {
			lastImageIndex = -1;

			Utils.audioSelected = -1;

			animate(slide_0, lastImageIndex, false);
			slidePlay.setVisibility(View.VISIBLE);
			isPlay = false;
			if (mp != null) {
				mp.stop();
				mp.release();
			}
			mp = null;
			musicFile = null;
			llSelectedMusic.setVisibility(View.GONE);
			llselectMusic.setVisibility(View.VISIBLE);
			PreferenceManager.setisMusic(false);

		}
	};

	/**
	 * Deletes every .jpg and .png in the temp folder, leaving the folder itself in place.
	 */
	private void removeFrameImage() {
		File primaryDir = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/" + getResources().getString(R.string.app_name)+"/temp");
		if (primaryDir.exists()) {
			File[] directoryFiles = primaryDir.listFiles();
			if (directoryFiles != null) {
				for (File file : directoryFiles) {
					if (file.getName().endsWith(".jpg")
							|| file.getName().endsWith(".png")) {
						file.delete();
					}
				}
			}
		}
	}

	private OnClickListener onclickPlaySlide = new PlaySlideClickListener();

	private OnClickListener onclickbtnAddMusic = new AddMusicClickListener();

	private OnClickListener onclickSticker = new StickerClickListener();

	private OnClickListener onclickSecond = new SecondClickListener();

	/**
	 * Finds the tapped thumbnail's position, moves the highlight to it, sets the shared filter
	 * index, and resets the preview so the next play uses the new filter.
	 */
	private OnClickListener onclickFilterApply = new OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < ivFilterEffect.size(); i++) {
				if (v == ivFilterEffect.get(i)) {
					selectedFilter = i;

					for (int j = 0; j < hsViewsFilterList.size(); j++) {
						if (j == selectedFilter) {
							hsViewsFilterList.get(j).setBackgroundResource(
									R.drawable.selectframe);
						} else {
							hsViewsFilterList.get(j).setBackgroundResource(
									R.drawable.filter_border);
						}
					}

					if (i == 0) {
						Utils.filterIndex = -1;
						if (mp != null) {
							mp.pause();
							mp.seekTo(seekTime);
						}

						lastImageIndex = -1;
						animate(slide_0, lastImageIndex, false);
						slidePlay.setVisibility(View.VISIBLE);
						isPlay = false;

					} else {
						if (mp != null) {
							mp.pause();
							mp.seekTo(seekTime);
						}
						// Strip position 3 selects fList index 2, because position 0 is the
						// Default entry.
						Utils.filterIndex = i - 1;

						lastImageIndex = -1;

						animate(slide_0, lastImageIndex, false);
						slidePlay.setVisibility(View.VISIBLE);
						isPlay = false;

					}
					break;
				}
			}

		}
	};
	private OnClickListener onclickFilterList = new FilterListClickListener();
	/**
	 * Selects a frame by strip position: position 0 removes any frame, an available entry resizes
	 * the preview to its picture area and shows its overlay, and a remote entry starts a download
	 * instead.
	 */
	private OnClickListener onclickFrameApply = new OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < ivThumbEffect.size(); i++) {
				if (v == ivThumbEffect.get(i)) {
					selectedFrame = i;

					for (int j = 0; j < hsViewsList.size(); j++) {
						if (j == selectedFrame) {
							hsViewsList.get(j).setBackgroundResource(
									R.drawable.selectframe);
						} else {
							hsViewsList.get(j).setBackgroundResource(
									R.drawable.filter_border);
						}
					}

					if (mp != null) {
						mp.pause();
						mp.seekTo(seekTime);
					}

					lastImageIndex = -1;
					animate(slide_0, lastImageIndex, false);
					slidePlay.setVisibility(View.VISIBLE);

					isPlay = false;

					// The first strip entry works as "no frame": the preview fills the layout
					// again and the overlay is cleared.
					if (i == 0) {
						Utils.framePostion = -1;
						slide_0.setLayoutParams(new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.MATCH_PARENT));
						slide_0.setScaleType(ScaleType.FIT_CENTER);
						slide_frame.setImageBitmap(null);
					} else {
						Utils.framePostion = i;

						final HsItem item = list.get(i);

						if (item.isAvailable) {
							// The bundled table is applied to the preview's current size, so the
							// area matches what the user sees.
							FramePointSet fps = mapFrame(flPreview.getWidth(),
									flPreview.getHeight());
							if (fps == null) {
								slide_0.setLayoutParams(new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.MATCH_PARENT,
										FrameLayout.LayoutParams.MATCH_PARENT));
								slide_0.setScaleType(ScaleType.FIT_CENTER);
							} else {

								FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
										fps.width, fps.height);
								params.setMargins(fps.left, fps.top, 0, 0);
								slide_0.setLayoutParams(params);
								slide_0.setScaleType(ScaleType.FIT_XY);

							}
							// Asset frames load directly; a downloaded frame throws IOException
							// here and is applied by setOfflineFrame from its dimen.txt instead.
							try {
								slide_frame.setImageBitmap(BitmapCompression
										.decodeSampledBitmapFromAssets(
												mContext,
												item.path.replace("assets://",
														""), Utils.width,
												Utils.width));

							} catch (IOException e) {
								setOfflineFrame();
							}
						} else {
							// Strips "/thumb.png" so the download covers the whole remote folder;
							// the result arrives in onDownloadCompleted.
							new DownloadData(VideoMakerMain.this, item.path
									.replace("/thumb.png", "")).execute();
						}
					}
					break;
				}
			}

		}
	};
	private OnClickListener onclickFrameList = new FrameListClickListener();
	RecyclerView recyclerView;

	/**
	 * An entry that is not a whole number of seconds from 1 up (empty, "0", a decimal) falls back
	 * to 2 seconds per slide, and so does Cancel. Otherwise the text becomes the new slide length.
	 */
	private void BigDialog() {

		final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_speed, null);
		alertDialog.setView(view);
		final EditText alert_editslide = (EditText) view
				.findViewById(R.id.alert_editslide);
		TextView btnAlertCancel = (TextView) view.findViewById(R.id.btn_cancel);
		TextView btnAlertOK = (TextView) view.findViewById(R.id.btn_dialog);
		btnAlertOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("", "===" + alert_editslide.getText());
				// The pattern allows leading zeros and at most nine significant digits, so the
				// value fits an int: "007" passes as 7, "0" and "2.5" fail.
				if (!alert_editslide.getText().toString().matches("0*[1-9][0-9]{0,8}")) {
					Log.e("", "== 1==");
					usersec = "2";
					try {
						slideSeconds = Integer.parseInt(usersec);
						tvEndVideo.setText(formatTimeUnit
								(slideSeconds * Utils.myUri.size() * 1000));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					save_alert = 0;
				} else {
					Log.e("", "== 2 ==");
					// usersec keeps the text as typed, leading zeros included; ffmpeg gets "1/007"
					// and animate parses it as 7.0.
					usersec = alert_editslide.getText().toString();
					try {
						slideSeconds = Integer.parseInt(usersec);
						tvEndVideo.setText(formatTimeUnit
								(slideSeconds * Utils.myUri.size() * 1000));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// save_alert keeps the last entered whole number, or 0 after an invalid entry.
					save_alert = Integer
							.parseInt(alert_editslide.getText().toString());
				}

				alertDialog.dismiss();
			}
		});
		btnAlertCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				usersec = "2";
				try {
					slideSeconds = Integer.parseInt(usersec);
					tvEndVideo.setText(formatTimeUnit
							(slideSeconds * Utils.myUri.size() * 1000));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

		});

		alertDialog.show();

		// Marked non-cancelable after showing, so only the two buttons close the dialog.
		alertDialog.setCancelable(false);

	}

	/**
	 * Last valid custom seconds value from the dialog, or 0 after an invalid entry.
	 */
	int save_alert;

}
