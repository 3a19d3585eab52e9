/*
 * Runs a slideshow editor screen. It previews slide images saved in the app's temp folder and lets
 * the user pick a GPUImage filter, a frame, seconds per slide and a music track, then renders and
 * encodes the video with ffmpeg. The tab listeners switch which bottom panel is visible and stop
 * the preview the same way, by resetting lastImageIndex to -1 and calling animate, which chains
 * itself from image to image while slideBitmaps holds the decoded slides. Choices live partly in
 * static Utils fields (filterIndex, framePostion, bitmap, the sticker list). ProcessImage reads
 * them on a background thread to redraw each slide through createScaledImage and write it back
 * into the temp folder. ProcessImage then starts ProcessVideo, which builds an '&'-separated
 * ffmpeg argument string, and the ffmpeg callbacks clear the temp files and post either the
 * success or the error runnable that opens MainActivity.
 */
package com.TikTok.VideoMaker.activity;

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
import android.view.animation.Animation.AnimationListener;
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

import com.TikTok.VideoMaker.R;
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
import com.TikTok.VideoMaker.model.FramePointSet;
import com.TikTok.VideoMaker.musictablayout.MusicSelaction;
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
 * Single activity that drives editing and export. Its interface callbacks are onlistLoaded for the
 * remote frame names, the download callbacks that finish a frame download, the SeekBar callbacks
 * that pause and reposition the music, and response, which receives each filtered thumbnail from
 * GPUImage.
 */
public class VideoMakerMain extends Activity implements onDataLoad, MyDownloadListener, SeekBar.OnSeekBarChangeListener, GPUImage.ResponseListener<Bitmap> {

    /**
     * Request code for a sticker result; onActivityResult adds a new sticker view over the preview
     * when this code comes back with RESULT_OK.
     */
    public static final int RESULT_FROM_STICKER = 4;
    public static final int RESULT_FROM_MUSIC = 99;
    public static final int BACK_FROM_MUSIC = 99;
    /**
     * Log tag for ffmpeg loading and command output.
     */
    private static final String TAG = "ORVELLIN";
    public static int currentSeek;
    /**
     * Static handle to the running activity, set in onCreate. Toasts, bitmap decoding, the media
     * scan and the result runnables use it, including code that runs off the UI thread.
     */
    public static Activity mContext;
    /**
     * Decoded preview bitmaps in slide-name order, filled by getSelectionListtoDisplay. The play
     * button and animate need it non-empty, onclickBtnCreate empties it before rendering, and
     * onResume reloads it only while it is empty.
     */
    ArrayList<Bitmap> slideBitmaps = new ArrayList<>();
    /**
     * Length of the chosen track in milliseconds, read after prepare in onActivityResult;
     * seekrunnable stops polling when the player position equals it.
     */
    int duration = 0;
    public String ext = ".jpg";
    /**
     * Position of the highlighted frame thumbnail in list and hsViewsList. setOfflineFrame() reads
     * list at this position, and addFrameThumbToHs sets it to the entry of an online frame the
     * screen was opened with.
     */
    int selectedFrame;
    int selectedTrans;
    /**
     * Position of the highlighted filter thumbnail; 0 is the Default thumbnail, so position i
     * means fList[i - 1].
     */
    int selectedFilter;
    RecyclerView recyclerView;
    RelativeLayout llSelectedMusic;
    TextView tvMusicTrackName;
    ProgressDialog pd;
    TextView tvEndVideo2, tvStartVideo2;
    LinearLayout llSeek;
    /**
     * GPUImage filters filled by addFilters; Utils.filterIndex is an index into it, and thumbName
     * labels it in the same order.
     */
    List<GPUImageFilter> fList = new ArrayList<>();
    /**
     * Created with the activity on the main thread, so runnables posted here (seekrunnable and the
     * result runnables) run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Parents of the filter thumbnail images, kept in the same order as ivFilterEffect so a tapped
     * position can move the selection border.
     */
    ArrayList<FrameLayout> hsViewsFilterList = new ArrayList<>();
    /**
     * Parents of the frame thumbnail images, kept parallel to ivThumbEffect and list.
     */
    ArrayList<FrameLayout> hsViewsList = new ArrayList<>();
    HorizontalScrollView HsFrameList;
    /**
     * Clickable filter thumbnails. addThumbToHs makes a new list each time it starts, and
     * onclickFilterApply finds a tap by comparing views against it.
     */
    ArrayList<LinearLayout> ivFilterEffect;
    /**
     * Clickable frame thumbnails, recreated when addFrameThumbToHs starts; the index of a view
     * here is also its index in list.
     */
    ArrayList<LinearLayout> ivThumbEffect;
    boolean isBackFromMusic = false;
    /**
     * True while the slide preview is playing; every tab handler sets it false when it stops the
     * preview.
     */
    boolean isPlay = false;
    /**
     * True from the Create tap until an ffmpeg callback; while it is set the on-screen back arrow
     * does nothing.
     */
    boolean isProcessing = false;
    Animation slide_out;
    /**
     * Index of the last slide animate finished before chaining, or -1 when the preview is parked
     * at the start.
     */
    int lastImageIndex = -1;
    /**
     * Frame entries in thumbnail order: asset frames first, then folders already downloaded into
     * the app's VideoFrame directory, then remote frames that onlistLoaded appends with
     * isAvailable false. Utils.framePostion indexes it.
     */
    ArrayList<HsItem> list = new ArrayList<>();
    /**
     * Square side that setOfflineFrame() uses to turn dimen.txt percentages into pixels; set in
     * onCreate.
     */
    int frameWidth;
    /**
     * One GPUImage shared by preview and rendering. Each use sets the filter, then the image, then
     * reads getBitmapWithFilterApplied, so the three steps must stay together.
     */
    GPUImage mGpuImage;
    /**
     * Image loader options for frames already on hand: original size in ARGB_8888.
     */
    DisplayImageOptions optsFull;
    /**
     * Image loader options for thumbnails: scaled exactly to the view in ARGB_4444. They are also
     * the loader's default.
     */
    DisplayImageOptions optsThumb;
    /**
     * The running frame thumbnail task. onlistLoaded and the task's own loop stop adding
     * thumbnails once it is cancelled, and the filter tab cancels it.
     */
    addFrameThumbToHs framesHsTask;
    private FFmpeg ffmpeg;
    private ImageLoader imageLoader;
    private int mSamplesPerFrame;
    private int mSampleRate;
    private int thumbIndex;
    /**
     * Gate for response: true while filter thumbnails are being built, and set false when the
     * frame task starts so late filter results are dropped.
     */
    private boolean addEffectThumbsAsync;
    MediaPlayer mp = null;

    /**
     * Progress callback that lets a sound file load go on by always answering true.
     */
    final CheapSoundFile.ProgressListener listener =
            new CheapSoundFile.ProgressListener() {
                @Override
                public boolean reportProgress(double fractionComplete) {
                    return true;
                }
            };


    /**
     * Set once the filter tab has been opened; together with an empty llHsList it decides whether
     * filter thumbnails are built. Other tabs reset it.
     */
    private boolean isFilterClicked;
    /**
     * Path of the chosen track, or null when no music is set; ProcessVideo passes it to ffmpeg as
     * the second input.
     */
    String musicFile = null;
    String musicName;
    private AdView mAdView;
    /**
     * Create button: stops playback, shows a progress dialog that cannot be cancelled, and starts
     * ProcessImage, which renders every slide and then chains to ProcessVideo.
     */
    View.OnClickListener onclickBtnCreate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stops preview playback and music before the heavy work. Clearing slideBitmaps frees the
            // preview bitmaps.
            lastImageIndex = -1;
            isPlay = false;

            pd = new ProgressDialog(VideoMakerMain.this);
            pd.setTitle("Please Wait...");
            pd.setMessage("Creating Video..");
            pd.setCancelable(false);
            pd.show();

            try {
                // Set first so the back arrow is ignored from here until an ffmpeg callback clears
                // the flag.
                isProcessing = true;
                if (mp != null) {
                    mp.pause();
                }

            } catch (Exception e) {

            }

            if (slideBitmaps != null && slideBitmaps.size() > 0) {
                slideBitmaps.clear();
            }
            // screenwidth is the side of the square canvas createScaledImage draws on and the
            // target for sampling the source slides, so it must be set before ProcessImage runs.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenheight = metrics.heightPixels;
            screenwidth = metrics.widthPixels;
            new ProcessImage().execute();

        }
    };
    /**
     * Filter thumbnail tap: the tapped view is matched by identity against ivFilterEffect, the
     * border moves to that position, and the position becomes Utils.filterIndex. Example: the
     * third thumbnail, i = 2, selects fList[1], the second filter; the first thumbnail sets -1, no
     * filter.
     */
    View.OnClickListener onclickFilterApply = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            for (int i = 0; i < ivFilterEffect.size(); i++) {
                if (v == ivFilterEffect.get(i)) {
                    selectedFilter = i;
                    for (int j = 0; j < hsViewsFilterList.size(); j++) {
                        if (j == selectedFilter) {
                            hsViewsFilterList.get(j).setBackgroundResource(R.drawable.selectframe);
                        } else {
                            hsViewsFilterList.get(j).setBackgroundResource(R.drawable.filter_border);
                        }
                    }

                    if (i == 0) {
                        Utils.filterIndex = -1;
                        // The music is paused and rewound to seekTime, the start last chosen on
                        // the music bar, so the next play starts there.
                        if (mp != null) {
                            mp.pause();
                            mp.seekTo(seekTime);
                        }
                        // Parks the preview so the first slide is shown again through the newly
                        // chosen filter.
                        lastImageIndex = -1;
                        animate(slide_0, lastImageIndex, false);
                        slidePlay.setVisibility(View.VISIBLE);
                        isPlay = false;
                    } else {
                        if (mp != null) {
                            mp.pause();
                            mp.seekTo(seekTime);
                        }
                        Utils.filterIndex = (i - 1);
                        lastImageIndex = -1;
                        animate(slide_0, lastImageIndex, false);
                        slidePlay.setVisibility(View.VISIBLE);
                        isPlay = false;
                    }
                    // Only one view can match, so the loop ends at the first hit.
                    return;
                }
            }
        }
    };
    /**
     * Filter tab: cancels any frame thumbnail task, swaps the frame list for the filter list,
     * stops the preview and music, and builds the filter thumbnails the first time.
     */
    View.OnClickListener onclickFilterList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            llselectMusic.setVisibility(View.INVISIBLE);
            // The frame tab disables itself when tapped, so leaving it through another tab makes
            // it tappable again.
            btnFrame.setClickable(true);

            // the frame list task only exists once the frame list was opened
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

            mu_bottom.setVisibility(View.INVISIBLE);
            themeBottom.setVisibility(View.INVISIBLE);
            durationBottom.setVisibility(View.INVISIBLE);
            filterBottom.setVisibility(View.VISIBLE);

            // Both checks must pass: thumbnails are built only while the row is still empty and
            // the tab was not already open, so repeated taps do not add a second row.
            if (!isFilterClicked && llHsList.getChildCount() < 1) {
                new addThumbToHs().execute();
            }

            isFilterClicked = true;
        }
    };
    /**
     * Frame thumbnail tap: highlights the tapped position and stops the preview. It then clears
     * the frame, shows an asset or local frame around a resized photo area, or starts a download
     * for a remote frame.
     */
    View.OnClickListener onclickFrameApply = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            for (int i = 0; i < ivThumbEffect.size(); i++) {
                if (v == ivThumbEffect.get(i)) {
                    selectedFrame = i;
                    for (int j = 0; j < hsViewsList.size(); j++) {
                        if (j == selectedFrame) {
                            hsViewsList.get(j).setBackgroundResource(R.drawable.selectframe);
                        } else {
                            hsViewsList.get(j).setBackgroundResource(R.drawable.filter_border);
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

                    // Position 0 acts as no frame: Utils.framePostion -1 makes ProcessImage skip
                    // frames, and the photo goes back to filling the preview.
                    if (i == 0) {
                        Utils.framePostion = -1;
                        slide_0.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        slide_0.setScaleType(ScaleType.FIT_CENTER);
                        slide_frame.setImageBitmap(null);
                    } else {
                        // The same index picks the entry in list and the case in mapFrame.
                        Utils.framePostion = i;
                        HsItem selectedItem = list.get(i);
                        // Asset and local entries are available; remote entries from onlistLoaded
                        // are not until their download finishes.
                        if (selectedItem.isAvailable) {
                            // mapFrame gives the photo hole in preview pixels for built-in
                            // positions 1 to 20. Any other position returns null, and the photo
                            // then fills the preview.
                            FramePointSet fps = mapFrame(flPreview.getWidth(), flPreview.getHeight());
                            if (fps == null) {
                                slide_0.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                slide_0.setScaleType(ScaleType.FIT_CENTER);
                            } else {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fps.width, fps.height);
                                params.setMargins(fps.left, fps.top, 0, 0);
                                slide_0.setLayoutParams(params);
                                slide_0.setScaleType(ScaleType.FIT_XY);
                            }
                            try {
                                slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromAssets(mContext, selectedItem.path.replace("assets://", ""), Utils.width, Utils.width));


                            } catch (IOException e) {
                                setOfflineFrame();

                            }
                        } else {
                            // The download is given the frame's folder, which is the thumbnail URL
                            // without '/thumb.png'. onDownloadCompleted then calls
                            // setOfflineFrame(String) with the saved folder.
                            new DownloadData(VideoMakerMain.this, selectedItem.path.replace("/thumb.png", "")).execute();
                        }
                    }
                    return;
                }
            }

        }

    };
    /**
     * Frame tab: shows the frame list, stops the preview and music, and starts addFrameThumbToHs
     * when the list is still empty.
     */
    View.OnClickListener onclickFrameList = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tab disables itself so a second tap cannot start another thumbnail task; the
            // other tabs re-enable it.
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
            mu_bottom.setVisibility(View.INVISIBLE);
            themeBottom.setVisibility(View.VISIBLE);
            durationBottom.setVisibility(View.INVISIBLE);
            filterBottom.setVisibility(View.INVISIBLE);


            HsList.setVisibility(View.GONE);
            HsFrameList.setVisibility(View.VISIBLE);
            if (llFrameList.getChildCount() < 1) {
                // The task is kept in framesHsTask so the filter tab and onlistLoaded can check or
                // cancel it.
                framesHsTask = new addFrameThumbToHs();
                framesHsTask.execute();
            }

        }
    };
    /**
     * Music panel play button: toggles the player and starts or stops seekrunnable, which
     * refreshes the music bar every 500 ms only while the track plays.
     */
    View.OnClickListener onclickPlay = new View.OnClickListener() {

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
    };
    /**
     * Slide preview play button. A tap while playing pauses and freezes the current slide. A tap
     * while stopped sets the progress bar to the full slideshow length, starts a 100 ms timer that
     * advances it, starts the music and starts the animate chain.
     */
    View.OnClickListener onclickPlaySlide = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mp != null && mp.isPlaying()) {
                slidePlay.setImageResource(R.drawable.paly);
                if (mTimer != null) {
                    mTimer.cancel();
                }

                Log.e("", " ==1==");

            }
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

            } else {

                if (slideBitmaps.size() > 0) {

                    // Full preview length in milliseconds. Example: 2 seconds per slide and 5
                    // images give 2 × 5 × 1000 = 10000.
                    int seekval = Math.round(slideSeconds * (Utils.myUri.size()) * 1000.0F);
                    // Milliseconds added per timer tick. With seekval 10000 this is 10000 / (10000
                    // / 100) = 10000 / 100 = 100, matching the 100 ms period; with 12345, integer
                    // division gives 12345 / 123 = 100.
                    seekaddval = seekval / (seekval / 100);
                    sbVideo.setMax(seekval);
                    if (isPlay) {
                        seekindex = 0;
                        sbVideo.setProgress(0);
                    }

                    isPlay = true;
                    if (mTimer != null) {
                        mTimer.cancel();
                    }
                    mTimer = new Timer();
                    // The timer runs on its own thread, so each tick posts the bar and label
                    // update to the UI thread.
                    mTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    seekindex = seekindex + seekaddval;
                                    sbVideo.setProgress(seekindex);
                                    try {
                                        tvStartVideo.setText(formatTimeUnit(seekindex));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // On reaching or passing the full length the bar, label and
                                    // play button reset and the timer is cancelled.
                                    if (seekindex >= seekval) {
                                        if (mp != null && mp.isPlaying()) {

                                            mp.pause();
                                        }

                                        sbVideo.setProgress(0);
                                        seekindex = 0;
                                        tvStartVideo.setText("00:00");
                                        slidePlay
                                                .setImageResource(R.drawable.paly);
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

                    // The track starts only when one was picked; with no music the slides play
                    // silently.
                    if (musicFile != null) {
                        mp.start();
                    }

                    // After any reset lastImageIndex is -1, so this starts at image 0. Because the
                    // index differs from lastImageIndex, animate advances through the slides
                    // instead of showing a still.
                    animate(slide_0, lastImageIndex + 1, false);

                    if (mp != null && mp.isPlaying()) {
                        if (musicFile != null) {
                            mp.start();
                        }

                    }
                }
            }
        }
    };


    /**
     * Milliseconds the preview progress bar moves per 100 ms tick; set on play.
     */
    int seekaddval;
    int seekt;
    /**
     * Music bar position in milliseconds, updated on every progress change; tab handlers rewind
     * the player to it.
     */
    int seekTime = 0;
    /**
     * Preview progress in milliseconds; it goes back to 0 when it reaches the full length.
     */
    int seekindex = 0;
    /**
     * Music start kept by the activity-level onStopTrackingTouch.
     */
    int startMusicProgress = 0;
    /**
     * Duration tab: shows the seconds-per-slide row, hides the other lists and stops the preview
     * and music.
     */
    View.OnClickListener onclickSecond = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            llselectMusic.setVisibility(View.INVISIBLE);
            isFilterClicked = false;
            HsList.setVisibility(View.GONE);

            btnFrame.setClickable(true);

            // llSeek is the seconds row; the music and frame panels are hidden around it.
            llSeek.setVisibility(View.VISIBLE);
            llSelectedMusic.setVisibility(View.GONE);
            flRec.setVisibility(View.GONE);
            HsFrameList.setVisibility(View.GONE);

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

            mu_bottom.setVisibility(View.INVISIBLE);
            themeBottom.setVisibility(View.INVISIBLE);
            durationBottom.setVisibility(View.VISIBLE);
            filterBottom.setVisibility(View.INVISIBLE);

        }
    };
    /**
     * Sticker tab: hides the other panels, stops the music and reads the names in the 'stickers'
     * asset folder into StickerFolder. If the listing fails, StickerFolder keeps its old value.
     */
    View.OnClickListener onclickSticker = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            llselectMusic.setVisibility(View.INVISIBLE);

            HsList.setVisibility(View.GONE);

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

            mu_bottom.setVisibility(View.INVISIBLE);
            themeBottom.setVisibility(View.INVISIBLE);
            durationBottom.setVisibility(View.INVISIBLE);
            filterBottom.setVisibility(View.VISIBLE);

            try {
                StickerFolder = getAssets().list("stickers");

            } catch (IOException e) {

            }
            Toast.makeText(VideoMakerMain.this,"StickerListActivity",Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Music tab: shows either the chosen-track row or the pick-a-track row, stops the preview, and
     * wires the pick and close buttons.
     */
    View.OnClickListener onclickbtnAddMusic = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The saved music flag, not musicFile, decides which music row shows.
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
            mu_bottom.setVisibility(View.VISIBLE);
            themeBottom.setVisibility(View.INVISIBLE);
            durationBottom.setVisibility(View.INVISIBLE);
            filterBottom.setVisibility(View.INVISIBLE);
            selectmusic.setBackgroundResource(R.drawable.music_presed);
            slidePlay.setClickable(true);

            hideAllHS();

            // Opens the music picker; its result comes back through onActivityResult with
            // BACK_FROM_MUSIC.
            selectMusicBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VideoMakerMain.this, MusicSelaction.class);
                    startActivityForResult(intent, BACK_FROM_MUSIC);
                }
            });
            // Removing the track: the player is stopped only if it is playing, then released and
            // dropped. musicFile is cleared, and the saved flag goes false so ProcessVideo builds
            // the command without audio.
            closeMusicBtn.setOnClickListener(new OnClickListener() {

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
            });

        }
    };
    /**
     * On-screen back arrow; while a video is being made it does nothing.
     */
    View.OnClickListener onclickbtnback = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isProcessing) {
                onBackPressed();

            }

        }
    };

    /**
     * Close button on the chosen-track row. It does the same reset as the close button in the
     * music panel but calls stop without checking whether the track plays.
     */
    View.OnClickListener onclickclosemusic = new View.OnClickListener() {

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
     * Success path, posted 100 ms after ffmpeg succeeds. It closes the dialog, opens MainActivity
     * with the output path as 'videourl' and 'fromList' false, and finishes this screen.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(mContext, "Video Created...", Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(runnable);
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("videourl", videoname);
            intent.putExtra("fromList", false);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Failure path: closes the dialog, opens MainActivity without the video extras, and finishes.
     */
    Runnable runnableForError = new Runnable() {

        @Override
        public void run() {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(mContext, "Video Not Created...", Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(runnable);
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    // keeps the music seek bar and time label in step with the player
    Runnable seekrunnable = new Runnable() {

        @Override
        public void run() {
            // While a player exists, the bar takes its position and the runnable reposts itself
            // every 500 ms. Polling stops once the position equals the track length exactly.
            if (mp != null) {
                curPos = mp.getCurrentPosition();
                seekMusic.setProgress(curPos);
                try {
                    tvStartVideo2.setText(formatTimeUnit(curPos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (curPos == duration) {
                    tvStartVideo2.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    return;
                }
                handler.postDelayed(seekrunnable, 500);
                return;
            }
            // Without a player, the bar and label are set to the last known length and polling
            // stops.
            seekMusic.setProgress(duration);
            try {
                tvStartVideo2.setText(formatTimeUnit(duration));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            handler.removeCallbacks(seekrunnable);
        }
    };

    /**
     * Sticker asset file names from the 'stickers' folder, filled by the sticker tab.
     */
    String StickerFolder[];
    /**
     * When the slide-out animation started in onBackPressed ends, the list container is hidden.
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
    ImageView btnBack;
    ImageView btnPlayAudio;
    Button selectmusic;
    Button btnFilter;
    Button btnFrame;
    Button btnSecond;
    Button btnSticker;
    LinearLayout llHsList;
    HorizontalScrollView HsList;
    LinearLayout llFrameList;
    LinearLayout llselectMusic;
    LinearLayout llsongname;
    ImageView mu_bottom;
    ImageView filterBottom;
    ImageView themeBottom;
    ImageView durationBottom;
    ImageView slide_frame;
    ImageView slide_0, btnCloseMusic;
    /**
     * Seconds-per-slide buttons for 2, 4, 6 and 8 seconds; sec5 asks for a custom value.
     */
    ImageView sec1;
    ImageView sec2;
    ImageView sec3;
    ImageView sec4;
    ImageView sec5;
    ImageView recordButton;
    ImageView selectMusicBtn;
    ImageView closeMusicBtn;
    SeekBar sbVideo;
    SeekBar seekMusic;
    FrameLayout flPreview;
    FrameLayout flRec;
    TextView tvStartVideo;
    TextView tvEndVideo;
    /**
     * Preview progress timer. It is cancelled on pause, when the bar reaches the end, before a new
     * one is made, and in onDestroy.
     */
    Timer mTimer;
    String cmd;
    /**
     * usersec parsed as an int; multiplied by Utils.myUri.size() it gives the end label and the
     * ffmpeg -t value.
     */
    int slideSeconds;
    int curPos;
    int endFrame;
    int startFrame;
    /**
     * Music offset in seconds taken from the music bar, passed to ffmpeg with -ss before the audio
     * input. Example: a bar released at 15500 ms gives 15.5.
     */
    double startTime;
    double endTime;
    String[] names;
    /**
     * Output file path. ProcessVideo sets it on its background thread, and the ffmpeg success
     * callback and the success runnable read it.
     */
    String videoname = "";
    int screenwidth;
    int screenheight;

    ImageView slidePlay;
    /**
     * The custom seconds value last accepted in the dialog, or 0 after a fallback.
     */
    int save_alert;
    ArrayList<String> fileList;
    private StateObserver videoStateObserver = new StateObserver();
    String mExtension;

    String userVideoName = "";
    /**
     * Seconds each slide is shown, as text. animate parses it, and ffmpeg gets it as the input
     * rate '1/usersec', so each image lasts that many seconds.
     */
    String usersec = "2";
    /**
     * Labels for the filter thumbnails in fList order; response picks one by thumbIndex.
     */
    String[] thumbName = {"1977", "Amaro", "Hefe", "Hadson", "Inkwell", "Lomo", "Lord Kelvin", "Nashville", "Rise", "Sierra", "Toaster", "Valencia", "Walden", "Xp roll"};

    /**
     * Returns the text after the last dot when the string is longer than 3 characters, so
     * 'photo.jpeg' gives 'jpeg'. With no dot, lastIndexOf is -1 and the whole string comes back.
     * Strings of 3 or fewer characters come back unchanged, and a null input ends in the catch and
     * returns null.
     */
    public static String getFileExt(String imgurl) {
        try {
            if (imgurl.length() > 3) {
                imgurl = imgurl.substring(imgurl.lastIndexOf(".") + 1, imgurl.length());
            }
        } catch (Exception e) {
        }
        return imgurl;
    }

    /**
     * Runs the prepared arguments with the ffmpeg library, which reports back through the handler.
     * Both outcomes clear the temp and leftover files, reset the saved counter, clear isProcessing
     * and post a result runnable through handler; success first adds the video to the media store.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "FAILED with output : " + s);
                    try {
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

                    // The scan registers the new file with the media store so other apps listing
                    // media can see it.
                    File file = new File(videoname);
                    MediaScannerConnection.scanFile(mContext,
                            new String[]{file.getAbsolutePath()},
                            new String[]{"mp4"}, null);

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
            // do nothing
        }
    }

    /**
     * Setup order matters. The player exists before the views are bound, and Utils.width and
     * Utils.height are set before FindByID decodes an online frame at that width. The first slide
     * is shown at once from slide_00001.jpg while onResume decodes the rest.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen stays on while this activity is up; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mp = new MediaPlayer();
        isProcessing = false;
        setContentView(R.layout.lay_create_movie1);
        mContext = this;
        addFilters();
        mGpuImage = new GPUImage(mContext);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Utils.width = metrics.widthPixels;
        Utils.height = metrics.heightPixels;
        flRec = (FrameLayout) findViewById(R.id.flRecycle);

        initImageLoader();
        FindByID();

        slide_out = AnimationUtils.loadAnimation(mContext, R.anim.slide_top_out);
        slide_out.setAnimationListener(outListener);

        File firstSlide = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp" + "/slide_00001.jpg");
        if (firstSlide.exists()) {
            slide_0.setImageBitmap(BitmapFactory.decodeFile(firstSlide.getAbsolutePath()));
        }

        // Example: a 1080-pixel-wide screen gives 1080 - 16200 / 480 = 1080 - 33 = 1047.
        frameWidth = Utils.width - (15 * Utils.width) / 480;

        btnFrame.setBackgroundResource(R.drawable.frame_unpresed);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.scrollToPosition(0);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        // The ffmpeg binary must be loaded before ProcessVideo runs a command; on a device that
        // cannot load it, a dialog closes the screen.
        loadFFMpegBinary();

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Gets the ffmpeg singleton once and loads its binary. Both the failure callback and
     * FFmpegNotSupportedException show the unsupported dialog; other exceptions are only logged.
     */
    private void loadFFMpegBinary() {
        try {

            if (ffmpeg == null) {
                Log.d(TAG, "ffmpeg : era nulo");
                ffmpeg = FFmpeg.getInstance(this);
            }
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
     * Dialog that cannot be dismissed by tapping outside; OK finishes the activity.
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
     * BACK_FROM_MUSIC and RESULT_FROM_MUSIC are both 99, so the picker started with
     * BACK_FROM_MUSIC lands in the first case. The two values have to stay equal.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or sticker screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_FROM_MUSIC:
                    PreferenceManager.setisMusic(true);
                    btnPlayAudio.setImageResource(R.drawable.paly);
                    // The picker returns the file path under 'MusicFile' and the display name
                    // under 'audioname'.
                    musicFile = data.getStringExtra("MusicFile");
                    if (mp != null) {
                        // The old player is released before a new one takes its place, so only one
                        // player holds the audio.
                        mp.release();
                    }
                    mp = new MediaPlayer();
                    try {
                        mp.setDataSource(musicFile);
                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // prepare is synchronous, so getDuration is valid right after it. A
                        // failure is only printed and the code carries on with the new player.
                        mp.prepare();
                        duration = mp.getDuration();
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

                    tvEndVideo2.setText(formatTimeUnit(mp.getDuration()));
                    seekMusic.setProgress(0);
                    // The bar's maximum is the track length in milliseconds, so its progress is a
                    // position in milliseconds that seekTo and startTime use directly.
                    seekMusic.setMax(mp.getDuration());
                    llSelectedMusic.setVisibility(View.VISIBLE);

                    llselectMusic.setVisibility(View.GONE);
                    // When the track ends, only the play icon is reset.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            btnPlayAudio.setImageResource(R.drawable.paly);

                        }
                    });

                    break;
                case RESULT_FROM_STICKER:
                    LayoutInflater inflater = LayoutInflater.from(this);
                    // With a root given, inflate adds the layout to flPreview and returns
                    // flPreview itself, so the last child is the sticker just added.
                    FrameLayout gridFrame = (FrameLayout) inflater.inflate(R.layout.row_image_sticker, flPreview);
                    StickerTouchSingleFingerView stickerimgv = (StickerTouchSingleFingerView) gridFrame.getChildAt(gridFrame.getChildCount() - 1);
                    // The tag and the StickerData index both use the list size before the add, so
                    // the new sticker's index equals its position in the list.
                    stickerimgv.setTag(new StickerTagView(Utils.clgstickerviewsList.size(), ""));

                    Utils.clgstickerviewsList.add(new StickerData(stickerimgv, Utils.clgstickerviewsList.size()));
                    Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;
                    if (requestCode == RESULT_FROM_STICKER) {
                        Toast.makeText(this,"StickerListActivity",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this,"StickerListActivity",Toast.LENGTH_SHORT).show();
                    }
                    // Every sticker hides its edit handles, then the new one shows its own, so
                    // only the newest sticker is in edit mode.
                    for (int i = 0; i < Utils.clgstickerviewsList.size(); i++) {
                        Utils.clgstickerviewsList.get(i).singlefview.hidePushView();
                    }
                    stickerimgv.showPushView();
                    resetBottomClick();

                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Binds views and listeners, then leaves the screen in the same state as a tap on the music
     * tab.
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
            // The end label starts at 2 seconds per image. Example: 6 images give 2 × 6 × 1000 =
            // 12000 ms, shown as '00:12'.
            slideSeconds = Integer.parseInt(usersec);
            tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        btnPlayAudio = (ImageView) findViewById(R.id.btnPlayAudio);
        btnPlayAudio.setOnClickListener(onclickPlay);

        slide_0 = (ImageView) findViewById(R.id.slide_1);
        slide_frame = (ImageView) findViewById(R.id.slide_frame);
        if (Utils.isFromOnlineFrame) {
            // When the screen opens from an online frame, its frame.png is shown at once, resized
            // to a square the width of the screen.
            slide_frame.setImageBitmap(BitmapCompression.getResizedBitmap(BitmapFactory.decodeFile(Utils.onlineFramePath + "/frame.png"), Utils.width, Utils.width));
        }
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
        btnFilter.setOnClickListener(onclickFilterList);
        btnFrame = (Button) findViewById(R.id.btnFrame);
        btnFrame.setOnClickListener(onclickFrameList);
        btnSecond = (Button) findViewById(R.id.btnSecond);
        btnSecond.setOnClickListener(onclickSecond);
        btnSticker = (Button) findViewById(R.id.btnSticker);
        btnSticker.setOnClickListener(onclickSticker);
        llselectMusic = (LinearLayout) findViewById(R.id.llSelectMusic);
        llHsList = (LinearLayout) findViewById(R.id.llhsList);
        HsList = (HorizontalScrollView) findViewById(R.id.hsFilterList);
        llFrameList = (LinearLayout) findViewById(R.id.llFrameList);
        HsFrameList = (HorizontalScrollView) findViewById(R.id.hsFrameList);
        mu_bottom = (ImageView) findViewById(R.id.mu_bottom);
        filterBottom = (ImageView) findViewById(R.id.fil_bottom);
        themeBottom = (ImageView) findViewById(R.id.theme_bottom);
        durationBottom = (ImageView) findViewById(R.id.dura_bottom);
        seekMusic = (SeekBar) findViewById(R.id.sbMusic);
        seekMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The music goes into the video from where the user let go (ffmpeg "-ss").
                startTime = seekBar.getProgress() / 1000.0;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekTime follows every change, including those seekrunnable makes while the
                // track plays, so the tab handlers rewind to where playback or the user left it.
                // Only user drags move the player.
                seekTime = progress;

                if (mp != null && fromUser) {
                    mp.seekTo(seekTime);
                }
                try {
                    tvStartVideo2.setText(formatTimeUnit(seekTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        tvStartVideo2 = (TextView) findViewById(R.id.tvStartVideo2);
        tvEndVideo2 = (TextView) findViewById(R.id.tvEndVideo2);
        llSeek = (LinearLayout) findViewById(R.id.llSeekbar);

        // Each preset button sets usersec, updates slideSeconds and the end label, and shows its
        // own image as pressed.
        sec1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                usersec = "2";
                try {
                    slideSeconds = Integer.parseInt(usersec);
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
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
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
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
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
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
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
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

        // Custom seconds: preview and music stop first, then the dialog asks. An entry that is not
        // a whole number of seconds from 1 up (empty, 0, too long for int) or Cancel falls back
        // to 2 seconds.
        sec5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                sec1.setImageResource(R.drawable.two);
                sec2.setImageResource(R.drawable.four);
                sec3.setImageResource(R.drawable.six);
                sec4.setImageResource(R.drawable.eight);
                sec5.setImageResource(R.drawable.question__presed);

                Log.e("", "===alert Dialog Click");
                // The preview flag is cleared and the icon reset, with lastImageIndex back at -1,
                // before the dialog opens.
                if (isPlay) {

                    lastImageIndex = -1;
                    slidePlay.setImageResource(R.drawable.paly);
                    isPlay = false;

                }

                if (mp != null && mp.isPlaying()) {
                    mp.pause();
                    btnPlayAudio.setImageResource(R.drawable.paly);
                }
                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(VideoMakerMain.this).create();
                LayoutInflater inflater = LayoutInflater.from(VideoMakerMain.this);
                View DialogView = inflater.inflate(R.layout.dialog_speed, null);
                alertDialog.setView(DialogView);

                final EditText alert_editslide = (EditText) DialogView.findViewById(R.id.alert_editslide);

                TextView btn_cancel = (TextView) DialogView.findViewById(R.id.btn_cancel);
                TextView btn_dialog = (TextView) DialogView.findViewById(R.id.btn_dialog);


                btn_dialog.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("", "===" + alert_editslide.getText());
                        // The pattern allows leading zeros, then 1 to 9 digits starting with a
                        // nonzero one, so the largest value is 999999999, which fits an int.
                        // Example: '007' is accepted and parses to 7, while '0' and '12a' fall
                        // back.
                        if (!alert_editslide.getText().toString().matches("0*[1-9][0-9]{0,8}")) {
                            Log.e("", "== 1==");
                            usersec = "2";

                            try {
                                slideSeconds = Integer.parseInt(usersec);
                                tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            save_alert = 0;
                        } else {
                            Log.e("", "== 2 ==");
                            usersec = alert_editslide.getText().toString();

                            try {
                                slideSeconds = Integer.parseInt(usersec);
                                tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The text already matched the pattern, so this parse cannot fail.
                            save_alert = Integer.parseInt(alert_editslide.getText().toString());
                        }
                        alertDialog.dismiss();

                    }
                });
                btn_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        usersec = "2";

                        try {
                            slideSeconds = Integer.parseInt(usersec);
                            tvEndVideo.setText(formatTimeUnit(slideSeconds * (Utils.myUri.size()) * 1000));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });


                alertDialog.show();

                // With cancel turned off, the two buttons are the only way to close the dialog.
                alertDialog.setCancelable(false);

            }
        });

        // Initial state: the music tab is shown as selected, the same as after onclickbtnAddMusic.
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
        mu_bottom.setVisibility(View.VISIBLE);
        themeBottom.setVisibility(View.INVISIBLE);
        durationBottom.setVisibility(View.INVISIBLE);
        filterBottom.setVisibility(View.INVISIBLE);
        selectmusic.setBackgroundResource(R.drawable.music_presed);
        slidePlay.setClickable(true);

        hideAllHS();

        selectMusicBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoMakerMain.this, MusicSelaction.class);
                startActivityForResult(intent, BACK_FROM_MUSIC);
            }
        });
        closeMusicBtn.setOnClickListener(new OnClickListener() {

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
        });
    }

    /**
     * Hides the filter row and the seconds row.
     */
    private void hideAllHS() {
        llHsList.setVisibility(View.GONE);
        llSeek.setVisibility(View.GONE);
    }

    /**
     * Applies the selected downloaded frame: decodes its frame.png on the UI thread and sizes the
     * photo hole from dimen.txt in the same folder. It can be called from addFrameThumbToHs's
     * background thread, which is why both view changes are posted with runOnUiThread.
     */
    private void setOfflineFrame() {
        final HsItem selectedItem = list.get(selectedFrame);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Log.d("word", "Utils w: " + Utils.width);
                // Replacing 'thumb' with 'frame' maps a thumbnail path to the frame image, and
                // 'file:' is removed to leave a plain path.
                slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromLocal(VideoMakerMain.mContext, selectedItem.path.replace("file:", "").replace("thumb", "frame"), Utils.width, Utils.width));

            }
        });
        // new File collapses the slashes after 'file:', so the parent path still starts with
        // 'file:'; removing it next leaves an absolute path.
        String dimenFile = new File(selectedItem.path).getParentFile().getPath() + "/dimen.txt";
        dimenFile = dimenFile.replace("file:", "");

        // Defaults used when dimen.txt cannot be read: the hole covers the screen width by the
        // screen height from the top left.
        FramePointSet fps = new FramePointSet();
        fps.left = 0;
        fps.top = 0;
        fps.width = Utils.width;
        fps.height = Utils.height;
        Log.d("word", "fps w: " + Utils.width);
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(dimenFile)));
            String line = reader.readLine();
            // The first line of dimen.txt holds four whitespace-separated percentages: the left,
            // top, right and bottom margins of the frame's square.
            int[] dimen = toIntArray(line);
            int margin = 0;
            Log.d("word", "flpreview width: " + flPreview.getHeight());
            // Example with frameWidth 1047 and '10 20 10 30': left 104, top 209, bottom margin
            // 314, width 1047 - (104 + 104) = 839, height 1047 - (209 + 314) = 524.
            fps.left = (frameWidth * dimen[0]) / 100;
            fps.top = (frameWidth * dimen[1]) / 100;


            margin = ((frameWidth * dimen[3]) / 100);
            fps.width = frameWidth - ((fps.left + ((frameWidth * dimen[2]) / 100)));
            fps.height = frameWidth - (fps.top + margin);
            Log.d("word", "fps w: " + fps.width);
            reader.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The layout params are built here and applied on the UI thread; FIT_XY stretches the
        // slide into the hole.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fps.width, fps.height);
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
     * Called when a remote frame finishes downloading to folder fp. It marks the selected entry
     * available, points it at the local frame.png, and sizes the hole from dimen.txt against the
     * preview's current width and height.
     */
    private void setOfflineFrame(String fp) {
        fp = fp.replace("/file:", "");
        String framePath = fp + "/frame.png";
        String dimenFile = fp + "/dimen.txt";
        // The entry changed is the one at Utils.framePostion, the frame tapped to start the
        // download.
        HsItem selectedItem = list.get(Utils.framePostion);
        selectedItem.isAvailable = true;
        selectedItem.path = framePath;
        slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromLocal(mContext, selectedItem.path, Utils.width, Utils.width));

        FramePointSet fps = new FramePointSet();
        fps.left = 0;
        fps.top = 0;
        fps.width = Utils.width;
        fps.height = Utils.height;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(dimenFile)));
            String line = reader.readLine();
            int[] dimen = toIntArray(line);
            int margin = 0;
            // Unlike setOfflineFrame(), top and bottom use the preview height. Example: a 1000 ×
            // 800 preview with '5 10 5 10' gives left 50, top 80, bottom margin 80, width 1000 -
            // 100 = 900, height 800 - 160 = 640.
            fps.left = (flPreview.getWidth() * dimen[0]) / 100;
            fps.top = (flPreview.getHeight() * dimen[1]) / 100;
            margin = ((flPreview.getHeight() * dimen[3]) / 100);
            fps.width = flPreview.getWidth() - ((fps.left + ((flPreview.getWidth() * dimen[2]) / 100)));
            fps.height = flPreview.getHeight() - (fps.top + margin);
            reader.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(fps.width, fps.height);
        params.setMargins(fps.left, fps.top, 0, 0);
        slide_0.setLayoutParams(params);
        slide_0.setScaleType(ScaleType.FIT_XY);

    }

    /**
     * Splits on single whitespace characters and parses each piece; a piece that is not an int
     * becomes -1. Example: '10 20 x 30' gives [10, 20, -1, 30], and two spaces in a row yield an
     * empty piece, also -1. The callers read four entries, so the line must hold at least four
     * pieces.
     */
    public int[] toIntArray(String line) {
        String[] arr = line.split("\\s");
        int[] output = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            try {
                output[i] = Integer.parseInt(arr[i]);
            } catch (NumberFormatException e) {
                output[i] = -1;
                e.printStackTrace();
            }
        }
        return output;
    }

    // get list of files, in name order (listFiles gives no guaranteed order)
    private void getFileList(String directoryName) {
        // fileList holds absolute paths. slide_00000.jpg is skipped, so fileList.get(0) is the
        // first real slide.
        fileList = new ArrayList<String>();
        File directory = new File(directoryName);
        // get all the files from a directory
        if (directory.exists()) {
            File[] fList = directory.listFiles(new MyFileNameFilter());
            if (fList != null) {
                // File sorts by path text, and the zero-padded numbers make that the slide order.
                Arrays.sort(fList);
                int l = fList.length;
                if (l > 0) {

                    for (int i = 0; i < l; i++) {
                        if (!fList[i].getName().equals("slide_00000.jpg")) {
                            fileList.add(fList[i].getAbsolutePath());
                        }

                    }
                }
            }
        }
    }

    /**
     * Scales to the given size first, then rotates about the origin; createBitmap grows the result
     * to hold the rotated image. Example: a 100 × 50 bitmap at 90 degrees comes back 50 × 100.
     */
    public Bitmap scaleAndRotate(Bitmap bitmap, int rotation, int newWidth, int newHeight) {

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);

        return 	Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);

    }

    /**
     * Builds one output slide from Utils.bitmap. It fills the canvas with the saved back color
     * (black, otherwise white), draws the photo (filtered if asked) into the frame hole or
     * centered, draws the frame over the whole square, then the stickers on top. Callers must set
     * screenwidth and Utils.bitmap first, and Utils.filterIndex must index fList when applyFilter
     * is true.
     */
    private Bitmap createScaledImage(boolean applyFrame, boolean applyFilter) {

        // Sticker positions are in preview pixels, so the preview size is read to scale them to
        // the canvas.
        int prevW = flPreview.getWidth();
        int prevH =flPreview.getHeight();
        Paint paint =new Paint();

        if(PreferenceManager.getBackColor()==Color.BLACK){
            paint.setColor(Color.BLACK);
        }else{
            paint.setColor(getResources().getColor(R.color.white));
        }
        // The canvas is square on the screen width whatever the photo's shape, so every output
        // slide has the same size for ffmpeg.
        Bitmap bg = Bitmap.createBitmap(screenwidth, screenwidth, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bg);
        canvas.drawRect(0, 0, screenwidth, screenwidth, paint);

        FramePointSet fps = null;
        HsItem selectedItem = null;
        if (applyFrame) {
            selectedItem = list.get(Utils.framePostion);
            // Local frame paths lie inside the app's files folder, whose path contains the package
            // name, so their hole comes from dimen.txt; built-in frames use mapFrame on the square
            // canvas.
            if (selectedItem.path.contains(getPackageName())) {
                fps = getOfflineFramePoint(selectedItem);
            } else {
                fps = mapFrame(screenwidth, screenwidth);
            }
        }

        if (applyFilter && applyFrame) {

            // The filtered copy replaces Utils.bitmap, so the placement below uses the filtered
            // photo.
            mGpuImage.setFilter(fList.get(Utils.filterIndex));
            mGpuImage.setImage(Utils.bitmap);
            Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();

            //Resize Bitmap for frame
            if (fps == null) {
                // With no hole known, the photo is resized and centered on the canvas.
                Bitmap bmp = BitmapCompression.getResizedBitmap(Utils.bitmap);
                canvas.drawBitmap(bmp, canvas.getWidth() / 2 - (bmp.getWidth()) / 2, canvas.getHeight() / 2 - (bmp.getHeight()) / 2, null);
            } else {
                // With a hole, the photo is stretched to fill it exactly, ignoring its aspect
                // ratio.
                Bitmap dstBmp = Bitmap.createScaledBitmap(Utils.bitmap, fps.width, fps.height, false);
                canvas.drawBitmap(dstBmp, fps.left, fps.top, null);
            }
            // apply frame
            try {
                // The frame is tried as an asset first; if that throws IOException, the local
                // frame file is decoded instead. Either way it is stretched over the whole canvas
                // above the photo.
                Bitmap mBitmap = BitmapCompression.decodeSampledBitmapFromAssets(mContext, selectedItem.path.replace("assets://", ""), Utils.width, Utils.width);
                Bitmap Frame = Bitmap.createScaledBitmap(mBitmap, screenwidth, screenwidth, false);

                canvas.drawBitmap(Frame, 0, 0, null);

            } catch (IOException er) {
                Bitmap mBitmap = BitmapCompression.decodeSampledBitmapFromLocal(mContext,
                        selectedItem.path.replace("thumb", "frame").replace("file://", ""), Utils.width, Utils.width);
                Bitmap Frame = Bitmap.createScaledBitmap(mBitmap, screenwidth, screenwidth, false);
                canvas.drawBitmap(Frame, 0, 0, null);
                er.printStackTrace();
            }

            //sticker images
            for (StickerData sv : Utils.clgstickerviewsList) {
                StickerTouchSingleFingerView stouchsingleobj = sv.singlefview;
                //sticker position and size are in preview coordinates, scale them to the output bitmap
                int left = (int) (stouchsingleobj.getImageX()*screenwidth)/prevW;
                // Example: a sticker at y 200 in an 800-pixel-high preview on a 1080 canvas lands
                // at 200 × 1080 / 800 = 270. x and width scale by the preview width, y and height
                // by the preview height.
                int top = (int) (stouchsingleobj.getImageY()*screenwidth)/prevH;
                int aw = stouchsingleobj.getImageWidth();
                int awactual = (aw*screenwidth)/prevW;
                int ah = stouchsingleobj.getImageHeight();
                int ahactual = (ah*screenwidth)/prevH;

                int rotation = (int) stouchsingleobj.getRotation();
                BitmapDrawable drawable = (BitmapDrawable) stouchsingleobj.getBitmapDrawable();
                // A sticker with no bitmap is skipped.
                if (drawable.getBitmap() == null) {

                } else {
                    canvas.drawBitmap(scaleAndRotate(
                                            drawable.getBitmap(),
                                            rotation,
                                            awactual,
                                            ahactual),
                            left, top,
                            null);
                }

            }

        } else if (applyFilter) {
            //Apply Filter
            mGpuImage.setFilter(fList.get(Utils.filterIndex));
            // Filter only: the same steps as above, but the filtered photo is always centered
            // because there is no hole.
            mGpuImage.setImage(Utils.bitmap);
            Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();

            Bitmap mBitmap = BitmapCompression.getResizedBitmap(Utils.bitmap);
            canvas.drawBitmap(mBitmap, canvas.getWidth() / 2 - (mBitmap.getWidth()) / 2, canvas.getHeight() / 2 - (mBitmap.getHeight()) / 2, null);

            //sticker images
            for (StickerData sv : Utils.clgstickerviewsList) {
                StickerTouchSingleFingerView stouchsingleobj = sv.singlefview;
                int left = (int) (stouchsingleobj.getImageX()*screenwidth)/prevW;
                int top = (int) (stouchsingleobj.getImageY()*screenwidth)/prevH;
                int aw = stouchsingleobj.getImageWidth();
                int awactual = (aw*screenwidth)/prevW;
                int ah = stouchsingleobj.getImageHeight();
                int ahactual = (ah*screenwidth)/prevH;

                int rotation = (int) stouchsingleobj.getRotation();
                BitmapDrawable drawable = (BitmapDrawable) stouchsingleobj.getBitmapDrawable();

                if (drawable.getBitmap() == null) {

                } else {
                    canvas.drawBitmap(scaleAndRotate(
                                            drawable.getBitmap(),
                                            rotation,
                                            awactual,
                                            ahactual),
                            left, top,
                            null);
                }


            }
        } else if (applyFrame) {

            //Resize Bitmap for frame
            if (fps == null) {
                // Frame only: the unfiltered photo goes into the hole, or is centered when the
                // hole is unknown, before the frame is drawn over it.
                Bitmap bmp = BitmapCompression.getResizedBitmap(Utils.bitmap);
                canvas.drawBitmap(bmp, canvas.getWidth() / 2 - (bmp.getWidth()) / 2, canvas.getHeight() / 2 - (bmp.getHeight()) / 2, null);
            } else {
                Bitmap dstBmp = Bitmap.createScaledBitmap(Utils.bitmap, fps.width, fps.height, false);
                canvas.drawBitmap(dstBmp, fps.left, fps.top, null);
            }
            // apply frame
            try {
                Bitmap mBitmap = BitmapCompression.decodeSampledBitmapFromAssets(mContext, selectedItem.path.replace("assets://", ""), Utils.width, Utils.width);
                Bitmap Frame = Bitmap.createScaledBitmap(mBitmap, screenwidth, screenwidth, false);

                canvas.drawBitmap(Frame, 0, 0, null);

            } catch (IOException er) {
                Bitmap mBitmap = BitmapCompression.decodeSampledBitmapFromLocal(mContext,
                        selectedItem.path.replace("thumb", "frame").replace("file://", ""), Utils.width, Utils.width);
                Bitmap Frame = Bitmap.createScaledBitmap(mBitmap, screenwidth, screenwidth, false);
                canvas.drawBitmap(Frame, 0, 0, null);
                er.printStackTrace();
            }
            //sticker images
            for (StickerData sv : Utils.clgstickerviewsList) {
                StickerTouchSingleFingerView stouchsingleobj = sv.singlefview;
                int left = (int) (stouchsingleobj.getImageX()*screenwidth)/prevW;
                int top = (int) (stouchsingleobj.getImageY()*screenwidth)/prevH;
                int aw = stouchsingleobj.getImageWidth();
                int awactual = (aw*screenwidth)/prevW;
                int ah = stouchsingleobj.getImageHeight();
                int ahactual = (ah*screenwidth)/prevH;

                int rotation = (int) stouchsingleobj.getRotation();
                BitmapDrawable drawable = (BitmapDrawable) stouchsingleobj.getBitmapDrawable();

                if (drawable.getBitmap() == null) {

                } else {
                    canvas.drawBitmap(scaleAndRotate(
                                            drawable.getBitmap(),
                                            rotation,
                                            awactual,
                                            ahactual),
                            left, top,
                            null);
                }

            }

        } else {
            // Neither filter nor frame: the photo is resized, centered on the background and
            // covered only by stickers.
            Bitmap mBitmap = BitmapCompression.getResizedBitmap(Utils.bitmap);
            canvas.drawBitmap(mBitmap, canvas.getWidth() / 2 - (mBitmap.getWidth()) / 2, canvas.getHeight() / 2 - (mBitmap.getHeight()) / 2, null);
            //sticker images
            for (StickerData sv : Utils.clgstickerviewsList) {
                StickerTouchSingleFingerView stouchsingleobj = sv.singlefview;

                int left = (int) (stouchsingleobj.getImageX()*screenwidth)/prevW;
                int top = (int) (stouchsingleobj.getImageY()*screenwidth)/prevH;
                int aw = stouchsingleobj.getImageWidth();
                int awactual = (aw*screenwidth)/prevW;
                int ah = stouchsingleobj.getImageHeight();
                int ahactual = (ah*screenwidth)/prevH;

                int rotation = (int) stouchsingleobj.getRotation();
                BitmapDrawable drawable = (BitmapDrawable) stouchsingleobj.getBitmapDrawable();

                if (drawable.getBitmap() == null) {

                } else {
                    canvas.drawBitmap(scaleAndRotate(
                                            drawable.getBitmap(),
                                            rotation,
                                            awactual,
                                            ahactual),
                            left, top,
                            null);
                }

            }
        }

        return bg;
    }

    /**
     * Hole for a downloaded frame on the output canvas: reads dimen.txt beside the entry's file
     * and scales its percentages by Utils.width. Example: a width of 1080 and '10 20 10 30' give
     * left 108, top 216, width 864, height 1080 - (216 + 324) = 540. If the file cannot be read,
     * the defaults cover the screen width by height.
     */
    private FramePointSet getOfflineFramePoint(HsItem selectedItem) {
        String dimenFile = new File(selectedItem.path).getParentFile().getPath() + "/dimen.txt";


        FramePointSet fps = new FramePointSet();
        fps.left = 0;
        fps.top = 0;
        fps.width = Utils.width;
        fps.height = Utils.height;
        BufferedReader reader;
        try {
            // 'file:' is removed after the parent is taken, as in setOfflineFrame(), to leave an
            // absolute path.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(dimenFile.replace("file:", ""))));
            String line = reader.readLine();
            int[] dimen = toIntArray(line);
            int margin = 0;
            fps.left = (Utils.width * dimen[0]) / 100;
            fps.top = (Utils.width * dimen[1]) / 100;


            margin = ((Utils.width * dimen[3]) / 100);
            fps.width = Utils.width - ((fps.left + ((Utils.width * dimen[2]) / 100)));
            fps.height = Utils.width - (fps.top + margin);
            reader.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fps;
    }

    /**
     * Maps the selected built-in frame to the photo area inside it,
     * as percentages of the given preview size.
     */
    private FramePointSet mapFrame(int prevW, int prevH) {
        FramePointSet fps;
        switch (Utils.framePostion) {
            // Case 0, and any position without a case, returns null; callers then let the photo
            // fill or center.
            case 0:

                return null;
            case 1:
                fps = new FramePointSet();

                // Each case sets left and top, then hm (the bottom margin) and vm (the right
                // margin), all as percentages of the given size. Example for case 1 on a 1000 ×
                // 1000 preview: left 40, top 30, width 1000 - 80 = 920, height 1000 - 60 = 940.
                fps.left = (prevW * 4) / 100;
                fps.top = (prevH * 3) / 100;
                int hm = (prevH * 3) / 100;
                int vm = (prevW * 4) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 2:
                fps = new FramePointSet();
                fps.left = (prevW * 4) / 100;
                fps.top = (prevH * 4) / 100;
                hm = (prevH * 3) / 100;
                vm = (prevW * 4) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 3:
                fps = new FramePointSet();
                fps.left = (prevW * 0) / 100;
                fps.top = (prevH * 0) / 100;
                hm = (prevH * 6) / 100;
                vm = (prevW * 0) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 4:
                fps = new FramePointSet();
                fps.left = (prevW * 4) / 100;
                fps.top = (prevH * 4) / 100;
                hm = (prevH * 20) / 100;
                vm = (prevW * 4) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 5:
                fps = new FramePointSet();
                fps.left = (prevW * 4) / 100;
                fps.top = (prevH * 4) / 100;
                hm = (prevH * 4) / 100;
                vm = (prevW * 4) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 6:
                fps = new FramePointSet();
                fps.left = (prevW * 2) / 100;
                fps.top = (prevH * 7) / 100;
                hm = (prevH * 2) / 100;
                vm = (prevW * 2) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 7:
                fps = new FramePointSet();
                fps.left = (prevW * 0) / 100;
                fps.top = (prevH * 2) / 100;
                hm = (prevH * 6) / 100;
                vm = (prevW * 0) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 8:
                fps = new FramePointSet();
                fps.left = (prevW * 0) / 100;
                fps.top = (prevH * 4) / 100;
                hm = (prevH * 4) / 100;
                vm = (prevW * 0) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 9:
                fps = new FramePointSet();
                fps.left = (prevW * 5) / 100;
                fps.top = (prevH * 7) / 100;
                hm = (prevH * 5) / 100;
                vm = (prevW * 5) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 10:
                fps = new FramePointSet();
                fps.left = (prevW * 5) / 100;
                fps.top = (prevH * 7) / 100;
                hm = (prevH * 7) / 100;
                vm = (prevW * 5) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 11:
                fps = new FramePointSet();
                fps.left = (prevW * 6) / 100;
                fps.top = (prevH * 20) / 100;
                hm = (prevH * 30) / 100;
                vm = (prevW * 6) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 12:
                fps = new FramePointSet();
                fps.left = (prevW * 10) / 100;
                fps.top = (prevH * 25) / 100;
                hm = (prevH * 25) / 100;
                vm = (prevW * 10) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 13:
                fps = new FramePointSet();
                fps.left = (prevW * 4) / 100;
                fps.top = (prevH * 16) / 100;
                hm = (prevH * 29) / 100;
                vm = (prevW * 4) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 14:
                fps = new FramePointSet();
                fps.left = (prevW * 16) / 100;
                fps.top = (prevH * 16) / 100;
                hm = (prevH * 16) / 100;
                vm = (prevW * 16) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 15:
                fps = new FramePointSet();
                fps.left = (prevW * 17) / 100;
                fps.top = (prevH * 15) / 100;
                hm = (prevH * 15) / 100;
                vm = (prevW * 17) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 16:
                fps = new FramePointSet();
                fps.left = (prevW * 8) / 100;
                fps.top = (prevH * 15) / 100;
                hm = (prevH * 38) / 100;
                vm = (prevW * 8) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 17:
                fps = new FramePointSet();
                fps.left = (prevW * 17) / 100;
                fps.top = (prevH * 17) / 100;
                hm = (prevH * 17) / 100;
                vm = (prevW * 17) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 18:
                fps = new FramePointSet();
                fps.left = (prevW * 15) / 100;
                fps.top = (prevH * 25) / 100;
                hm = (prevH * 25) / 100;
                vm = (prevW * 15) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 19:
                fps = new FramePointSet();
                fps.left = (prevW * 10) / 100;
                fps.top = (prevH * 10) / 100;
                hm = (prevH * 10) / 100;
                vm = (prevW * 10) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            case 20:
                fps = new FramePointSet();
                fps.left = (prevW * 13) / 100;
                fps.top = (prevH * 20) / 100;
                hm = (prevH * 17) / 100;
                vm = (prevW * 13) / 100;
                fps.width = prevW - (fps.left + vm);
                fps.height = prevH - (fps.top + hm);
                return fps;
            // Positions past 20, such as local or downloaded frames, fall here.
            default:
                break;
        }

        return null;
    }

    /**
     * Writes Utils.bitmap as a quality-100 JPEG named slide_ plus the index padded to five digits,
     * so index 7 becomes slide_00007.jpg. It writes into the temp folder or, with inTemp false,
     * the app folder. Nothing is written unless the temp folder exists, and write errors are only
     * printed.
     */
    private void saveImage(int imageViewIndex, boolean inTemp) {
        File vdoExists = new File(
                Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_name) + "/temp");
        if (vdoExists.exists()) {

            String dirPath;
            if (inTemp)
                dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp";
            else dirPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);

            FileOutputStream opStream = null;

            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }

            try {
                // Locale.US keeps the digits ASCII whatever the device locale, so ffmpeg's %05d
                // pattern matches the names.
                opStream = new FileOutputStream(
                        new File(
                                dirPath,
                                "slide_" + String.format(Locale.US, "%05d", imageViewIndex) + ".jpg"));

                try {

                    Utils.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, opStream);
                    opStream.flush();
                    opStream.close();

                } catch (Exception SamException) {
                    SamException.printStackTrace();
                }

            } catch (Exception NotFound) {
                NotFound.printStackTrace();

            }
        }


    }

    /**
     * Deletes .jpg and .png files directly inside the temp folder; subfolders and other files
     * stay.
     */
    private void removeFrameImage() {

        File vdoExists = new File(
                Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_name) + "/temp");
        if (vdoExists.exists()) {
            File files[] = vdoExists.listFiles();

            if (files != null) {
                for (int ii = 0; ii < files.length; ii++) {

                    if (files[ii].getName().endsWith(".jpg") ||
                            files[ii].getName().endsWith(".png")) {
                        files[ii].delete();
                    }


                }
            }
        }
    }

    /**
     * Formats milliseconds as minutes and seconds. Example: 125000 ms is 2 minutes and 125 - 120 =
     * 5 seconds, '02:05'. Minutes are not capped, so 6000000 gives '100:00'.
     * android.net.ParseException is unchecked, so callers may leave out the catch.
     */
    @SuppressLint("DefaultLocale")
    public static String formatTimeUnit(long millis) throws ParseException {

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Activity-level seek bar callbacks. A drag pauses the music and resets the play icon; on
     * release the player moves to the bar position, which is kept in startMusicProgress and shown
     * as the start label.
     */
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // slideBitmaps is loaded only while it is empty, so returning to this screen does not decode the
        // slides again. onResume is already on the UI thread, so the posted work runs at once.
        if (slideBitmaps.size() <= 0) {
            // A fresh screen: the filter, frame and audio choices in Utils restart at none. A
            // return with the slides shown, as from MusicSelaction, keeps them.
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

    /**
     * Teardown: the timer and player are stopped, the shared Utils.bitmap is recycled, the preview
     * list is emptied, and an open progress dialog is cancelled.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }

        // Recycling leaves Utils.bitmap unusable, so any later drawing must assign a new bitmap to
        // it first.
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

        if (pd != null && pd.isShowing()) {
            pd.cancel();
        }

        // This is only a request to run garbage collection; the runtime decides when.
        System.gc();

    }

    /**
     * Returns a power-of-two sample size starting at 2, so images are always at least halved, and
     * doubles it while both half sizes divided by it stay above the request. Example: 8000 × 6000
     * asked for 1080 × 1080 has halves 4000 and 3000; divided by 2 they give 2000 and 1500, both
     * above 1080, so it becomes 4. Divided by 4 they give 1000 and 750, so 4 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 2;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Background step one of export: redraws each source slide with the chosen background, filter,
     * frame and stickers and writes it back into the temp folder under a renumbered name.
     */
    class ProcessImage extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {


            // fileList comes back in name order without slide_00000 and must hold at least one
            // file, since index 0 is read.
            getFileList(Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_name)
                    + "/temp");

            int len = fileList.size();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first pass reads only the size; the second decodes with the sample size worked
            // out from it.
            BitmapFactory.decodeFile(fileList.get(0), options);
            // Sampling is sized to the square output, screenwidth on each side.
            options.inSampleSize = BitmapCompression.calculateInSampleSize(options, screenwidth, screenwidth);
            options.inJustDecodeBounds = false;
            Utils.bitmap = BitmapFactory.decodeFile(fileList.get(0),
                    options);

            // Utils.framePostion and Utils.filterIndex, each -1 for none, choose which of the four
            // drawing paths createScaledImage takes.
            if (Utils.framePostion > -1 && Utils.filterIndex > -1) {
                Utils.bitmap = createScaledImage(true, true);
            } else if (Utils.framePostion > -1) {
                Utils.bitmap = createScaledImage(true, false);
            } else if (Utils.filterIndex > -1) {
                Utils.bitmap = createScaledImage(false, true);
            } else {
                Utils.bitmap = createScaledImage(false, false);
            }

            // Index 0 gets the processed form of fileList.get(0). The loop below writes that same
            // file again at index 1, so it fills slots 0 and 1. ffmpeg's %05d image input starts
            // at slide_00001 ("-start_number 1"), so the copy in slot 0 stays out of the video.
            saveImage(0, true);

            // Each pass decodes the source, replaces Utils.bitmap with the rendered slide, and
            // saves it.
            for (int i = 0; i < len; i++) {
                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileList.get(i), options1);
                options1.inSampleSize = BitmapCompression.calculateInSampleSize(options1, screenwidth, screenwidth);
                options1.inJustDecodeBounds = false;
                Utils.bitmap = BitmapFactory.decodeFile(fileList.get(i),
                        options1);
                if (Utils.framePostion > -1 && Utils.filterIndex > -1) {
                    Utils.bitmap = createScaledImage(true, true);
                } else if (Utils.framePostion > -1) {
                    Utils.bitmap = createScaledImage(true, false);
                } else if (Utils.filterIndex > -1) {
                    Utils.bitmap = createScaledImage(false, true);
                } else {
                    Utils.bitmap = createScaledImage(false, false);
                }

                // This writes slot i + 1, so sources named slide_00001 and up are replaced by
                // their processed form, as getFileList sorts them by name. saveImage always
                // writes Utils.bitmap, so Utils.bitmap must be assigned just before the call.
                saveImage(i + 1, true);
            }
            // A slide deleted on the arrange screen frees its number, so the last sources stay
            // behind the renumbered slides, where ffmpeg's pattern would take them as more.
            for (int i = len + 1; new File(new File(fileList.get(0)).getParent(), String.format(Locale.US, "slide_%05d.jpg", i)).delete(); i++) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {


            // Runs on the UI thread after all slides are saved and starts the ffmpeg step.
            new ProcessVideo().execute();

        }

    }

    /**
     * Background step two of export: builds the ffmpeg arguments and hands them to
     * execFFmpegBinary. Both outer branches build the same arguments; only the saved music flag
     * changes them.
     */
    public class ProcessVideo extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            isProcessing = true;

        }

        @SuppressLint("SdCardPath")
        @Override
        protected Void doInBackground(Void... params) {
            if (Utils.filterIndex > -1 || Utils.framePostion > -1) {

                // The output name carries the current time to the second, so exports in different
                // seconds get different files, and '-y' overwrites a file that already has the
                // name.
                SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

                String dirPath = Environment.getExternalStorageDirectory()
                        .getPath()
                        + "/"
                        + getResources().getString(R.string.app_name)
                        + "/temp";

                videoname = Environment.getExternalStorageDirectory().getPath()
                        + "/"
                        + getResources().getString(R.string.app_name)
                        + "/video_"+ currentDateandTime  + ".mp4";

                if (PreferenceManager.getisMusic()) {

                    // Arguments are joined by '&' and split later, so no path in them may contain
                    // '&'. Images go in at '1/usersec' frames per second from slide_00001, '-ss
                    // startTime' seeks into the track, and the maps take video from input 0 and
                    // audio from input 1. The output runs at 2 fps, and '-t' cuts it to
                    // slideSeconds × image count; for example, 4 seconds and 5 images give 20
                    // seconds.
                    cmd = "-y" + "&"
                            + "-r" + "&"
                            + ("1/" + usersec) + "&"
                            + "-start_number" + "&" + "1" + "&"
                            + "-i" + "&"
                            + (dirPath + "/slide_%05d.jpg") + "&"
                            + "-ss" + "&" + startTime + "&"
                            + "-i" + "&" + musicFile + "&"
                            + "-map" + "&" + "0:0" + "&"
                            + "-map" + "&" + "1:0" + "&"
                            + "-vcodec" + "&"
                            + "libx264" + "&"
                            + "-acodec" + "&"
                            + "aac" + "&"
                            + "-r" + "&"
                            + "2" + "&"
                            + "-t" + "&"
                            + (slideSeconds * Utils.myUri.size()) + "&"
                            + "-strict" + "&"
                            + "experimental" + "&"
                            + videoname;
                } else {

                    // Without music there is no audio input and no '-t', so the length follows the
                    // number of images.
                    cmd = "-y" + "&"
                            + "-r" + "&"
                            + ("1/" + usersec) + "&"
                            + "-start_number" + "&" + "1" + "&"
                            + "-i" + "&"
                            + (dirPath + "/slide_%05d.jpg") + "&"
                            + "-vcodec" + "&"
                            + "libx264" + "&"
                            + "-r" + "&"
                            + "2" + "&" + videoname;
                }

                String[] command = cmd.split("&");
                if (command.length != 0) {
                    execFFmpegBinary(command);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Command Empty", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
                String currentDateandTime = sdf.format(Calendar.getInstance().getTime());
                String dirPath = Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_name)
                        + "/temp";

                videoname = Environment.getExternalStorageDirectory().getPath()
                        + "/"
                        + getResources().getString(R.string.app_name)
                        + "/video_"+ currentDateandTime  + ".mp4";

                if (!PreferenceManager.getisMusic()) {

                    cmd = "-y" + "&"
                            + "-r" + "&"
                            + ("1/" + usersec) + "&"
                            + "-start_number" + "&" + "1" + "&"
                            + "-i" + "&"
                            + dirPath + "/slide_%05d.jpg" + "&"
                            + "-vcodec" + "&"
                            + "libx264" + "&"
                            + "-r" + "&"
                            + "2" + "&" + videoname;

                } else {

                    cmd = "-y" + "&"
                            + "-r" + "&"
                            + ("1/" + usersec) + "&"
                            + "-start_number" + "&" + "1" + "&"
                            + "-i" + "&"
                            + (dirPath + "/slide_%05d.jpg") + "&"
                            + "-ss" + "&" + startTime + "&"
                            + "-i" + "&"
                            + musicFile + "&"
                            + "-map" + "&"
                            + "0:0" + "&"
                            + "-map" + "&"
                            + "1:0" + "&"
                            + "-vcodec" + "&"
                            + "libx264" + "&"
                            + "-acodec" + "&"
                            + "aac" + "&"
                            + "-r" + "&"
                            + "2" + "&"
                            + "-t" + "&"
                            + (slideSeconds * Utils.myUri.size()) + "&"
                            + "-strict" + "&"
                            + "experimental" + "&"
                            + videoname;

                }
                String[] command = cmd.split("&");

                if (command.length == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Command Empty",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {

                    execFFmpegBinary(command);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }

    /**
     * Decodes every slide except slide_00000 into slideBitmaps, one bitmap per slide, sampled for the
     * screen size. The preview plays from this list, in name order.
     */
    private void getSelectionListtoDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The screen size is read here because onResume can run this before anything else sets it.
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp";

        if (slideBitmaps != null && slideBitmaps.size() > 0) {
            slideBitmaps.clear();
        }
        File folder = new File(path);
        if (folder.exists()) {
            File[] listOfFiles = folder.listFiles(new MyFileNameFilter());
            if (listOfFiles != null) {
                Arrays.sort(listOfFiles);
                int len = listOfFiles.length;
                if (len > 0) {

                    for (int i = 0; i < len; i++) {
                        if (!listOfFiles[i].getName().equals("slide_00000.jpg")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(listOfFiles[i].getAbsolutePath(), options);
                            // Preview slides are sampled against the full screen size with the
                            // local calculateInSampleSize, which halves at least once.
                            options.inSampleSize = calculateInSampleSize(options, screenwidth, screenheight);
                            options.inJustDecodeBounds = false;

                            slideBitmaps.add(BitmapFactory
                                    .decodeFile(listOfFiles[i].getAbsolutePath(), options));

                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts names starting with 'slide_00' in any case, so 'Slide_00012.JPG' passes but
     * 'slide_01000.jpg' does not; only numbers below 1000 count.
     */
    public static class MyFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().startsWith("slide_00");
        }
    }

    /**
     * Shows slideBitmaps[imageIndex], filtered when a filter is chosen, for usersec seconds, then chains
     * to the next image. If imageIndex equals lastImageIndex, as in the handlers' (-1, -1) calls,
     * it shows image lastImageIndex + 1 as a still preview and does not advance. Every tab switch
     * parks the preview on the first image this way.
     */
    private void animate(ImageView imageView, int imageIndex,
                         final boolean forever) {

        // An empty seconds value falls back to 2.
        if (usersec.equals("")) {
            usersec = "2";
        }
        // Display time in milliseconds; '4' gives 4000.
        int total = (int) (Float.parseFloat(usersec) * 1000);
        imageView.setVisibility(View.INVISIBLE);

        // When playing, the requested image is shown. When parked, lastImageIndex equals
        // imageIndex and the next image is shown as a still, which keeps the slide that was on
        // screen when the preview was paused.
        if (lastImageIndex != imageIndex) {
            if (slideBitmaps.size() > 0) {
                if (Utils.filterIndex == -1) {
                    imageView.setImageBitmap(slideBitmaps.get(imageIndex));
                } else {
                    mGpuImage.setFilter(fList.get(Utils.filterIndex));
                    mGpuImage.setImage(slideBitmaps.get(imageIndex));
                    imageView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());

                }

            }

        } else {

            if (slideBitmaps.size() > 0) {
                if (Utils.filterIndex == -1) {
                    imageView.setImageBitmap(slideBitmaps.get(imageIndex + 1));
                } else {
                    mGpuImage.setFilter(fList.get(Utils.filterIndex));
                    mGpuImage.setImage(slideBitmaps.get(imageIndex + 1));
                    imageView.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
                }
            }

        }
        // The slide appears at once, stays for total milliseconds, then fades out in 1 ms; the end
        // of the set drives the listener below.
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(0);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(total);
        fadeOut.setDuration(1);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);

        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Parked call: image lastImageIndex + 1 is shown again and the chain stops.
                if (lastImageIndex == imageIndex) {
                    slide_0.setVisibility(View.VISIBLE);
                    if (isBackFromMusic) {
                        lastImageIndex = -1;
                    }
                    if (slideBitmaps.size() > 0) {
                        if (Utils.filterIndex == -1) {
                            slide_0.setImageBitmap(slideBitmaps.get(lastImageIndex + 1));
                        } else {
                            mGpuImage.setFilter(fList.get(Utils.filterIndex));
                            mGpuImage.setImage(slideBitmaps.get(lastImageIndex + 1));
                            slide_0.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
                        }
                    } else {
                        return;
                    }
                } else {
                    // While more images remain, this one is recorded and the next is shown.
                    // Example with three images: 0, then 1, then 2, and after image 2 the branch
                    // below resets.
                    if ((slideBitmaps.size() - 1) > imageIndex) {
                        lastImageIndex = imageIndex;
                        animate(imageView, imageIndex + 1, forever);
                    } else {
                        if (forever) {
                            animate(imageView, 0, forever);
                        }
                        // End of the slideshow: the music pauses at the music bar position, the
                        // state resets, and image 0 is shown again.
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
                                slide_0.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
                            }
                        }
                        slidePlay.setVisibility(View.VISIBLE);

                    }
                }

            }
        });
    }

    /**
     * Lists an asset folder and prefixes each name with it, so 'frame' holding 'a.png' gives
     * 'frame/a.png', the path the asset decoder needs.
     */
    private String[] getNames(String dir) {
        String[] list = null;
        try {
            list = getAssets().list(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < list.length; i++) {
            list[i] = dir + "/" + list[i];
        }
        return list;
    }

    /**
     * Puts all five tab buttons in their unpressed look; callers then press the one they show.
     */
    private void resetBottomClick() {
        btnSticker.setBackgroundResource(R.drawable.sticker_unpresed);
        selectmusic.setBackgroundResource(R.drawable.music_unpresed);
        btnFilter.setBackgroundResource(R.drawable.sticker_unpresed);
        btnFrame.setBackgroundResource(R.drawable.frame_unpresed);
        btnSecond.setBackgroundResource(R.drawable.time_unpresed);
    }

    /**
     * Deletes .jpg files in the app folder and in the temp folder, then tries to delete the temp
     * folder, which works only if nothing else is left in it.
     */
    private void removeMusicMedia() {
        File vdoExists = new File(
                Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_name));
        if (vdoExists.exists()) {

            File files[] = vdoExists.listFiles();

            if (files != null) {
                for (File file : files) {

                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    }

                }
            }

        }
        vdoExists = new File(
                Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_name) + "/temp");
        if (vdoExists.exists()) {

            File files[] = vdoExists.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    }

                }
            }

        }

        if (vdoExists.exists()) {
            vdoExists.delete();
        }

    }

    /**
     * Deletes files in the app folder whose names start with 'tempmusic'.
     */
    private void removeOnlyMusic() {
        File vdoExists = new File(
                Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_name));
        if (vdoExists.exists()) {

            File files[] = vdoExists.listFiles();

            if (files != null) {
                for (File file : files) {

                    if (file.getName().startsWith("tempmusic")) {
                        file.delete();
                    }

                }
            }

        }

    }

    /**
     * Deletes temp-folder files whose names start with the given prefix.
     */
    private void deleteCoverImage(String url) {

        File vdoExists = new File(
                Environment.getExternalStorageDirectory().getPath() + "/"
                        + getResources().getString(R.string.app_name) + "/temp");
        if (vdoExists.exists()) {
            File files[] = vdoExists.listFiles();

            if (files != null) {
                for (File file : files) {

                    if (file.getName().startsWith(url)) {
                        file.delete();
                    }

                }
            }

        }

    }

    /**
     * Deletes every file in the temp folder, broadcasting a media scan for each so the media store
     * drops the entry, then deletes the folder. On API 19 and later a scan-file intent is sent;
     * older versions get a media-mounted intent for the path.
     */
    private void deleteTempFile() {

        File tempFile = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/" + getResources().getString(R.string.app_name) + "/temp");
        if (tempFile.exists()) {
            File files[] = tempFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                    if (Build.VERSION.SDK_INT >= 19) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(file);
                        intent.setData(contentUri);
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + file.getAbsolutePath())));
                    }


                }

            }
            tempFile.delete();
        }


    }

    /**
     * Fills fList in a fixed order that thumbName, the filter thumbnails and Utils.filterIndex all
     * rely on. There are 14 filters, so filterIndex runs from 0 to 13. thumbIndex restarts at the
     * first label.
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
        thumbIndex = 0;// preset to 0
    }

    /**
     * Rounds a time to whole frames. Example: 2 seconds at 44100 samples per second and 1152
     * samples per frame is 76.56; adding 0.5 and truncating gives 77.
     */
    public int secondsToFrames(double seconds) {
        return (int) ((seconds * mSampleRate / mSamplesPerFrame) + 0.5);
    }

    /**
     * System back first closes the list container when it is shown, sliding it out; otherwise the
     * normal back runs.
     */
    @Override
    public void onBackPressed() {

        if (flRec.getVisibility() == View.VISIBLE) {
            selectmusic.setBackgroundResource(R.drawable.music_unpresed);
            mu_bottom.setVisibility(View.INVISIBLE);
            recyclerView.startAnimation(slide_out);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets up the global image loader with a weak memory cache and disk caching; thumbnails use
     * optsThumb by default.
     */
    private void initImageLoader() {
        optsFull = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.loading)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        optsThumb = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(optsThumb)
                .memoryCache(new WeakMemoryCache())
                .build();
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onDownloadStarted(String message) {

    }

    /**
     * The downloaded folder becomes the active frame through setOfflineFrame(String).
     */
    @Override
    public void onDownloadCompleted(String fileParent) {
        setOfflineFrame(fileParent);
    }

    @Override
    public void onDownloadInterrupted() {
        Toast.makeText(this, "Download interrupted..", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void isInternetAvailable(boolean status) {

    }

    @Override
    public void isInternetNotAvailable() {


    }

    /**
     * Adds thumbnails for remote frames. For each folder name passed in, an entry is added when no
     * existing entry's parent folder has that name, so a frame already downloaded into VideoFrame
     * under the same name is not listed twice. pos starts at list.size(), so each thumbnail's tag
     * and view index match its list index.
     */
    @Override
    public void onlistLoaded(String[] result) {
        boolean isNotContain;
        int pos = list.size();
        for (String r : result) {
            // Stops adding once the frame task has been cancelled, such as by switching to the
            // filter tab.
            if (framesHsTask.isCancelled()) break;

            isNotContain = false;
            // Any match sets the flag false and breaks; otherwise the flag is true after the last
            // entry is checked.
            for (HsItem f : list) {
                if (new File(f.path).getParentFile().getName().equals(r)) {
                    isNotContain = false;
                    break;
                }
                isNotContain = true;
            }
            if (isNotContain) {
                // Remote entries start unavailable, so tapping one starts a download.
                list.add(new HsItem("http://www.videoframes.example/psm/frames/" + r + "/" + "thumb.png", false));
                LinearLayout llEffect = new LinearLayout(getApplicationContext());
                llEffect.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                llEffect.setGravity(Gravity.CENTER);
                int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                llEffect.setPadding(paddingLeft, padding, paddingLeft, padding);

                View lay_thumb = getLayoutInflater().inflate(R.layout.lay_thumb, null);

                final LinearLayout llThumb = (LinearLayout) lay_thumb.findViewById(R.id.llThumb);
                ImageView ivEffect = (ImageView) lay_thumb.findViewById(R.id.ivThumb);
                TextView tvEffectName = (TextView) lay_thumb.findViewById(R.id.tvEffectName);
                tvEffectName.setText("");
                tvEffectName.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

                final HsItem currentItem = list.get(pos);
                if (currentItem.isAvailable) {
                    imageLoader.displayImage(currentItem.path, ivEffect, optsFull);
                } else
                    imageLoader.displayImage(currentItem.path, ivEffect, optsThumb);

                llThumb.setTag(pos);
                llThumb.setOnClickListener(onclickFrameApply);

                ivThumbEffect.add(llThumb);
                llEffect.addView(lay_thumb);
                llFrameList.addView(llEffect);
                hsViewsList.add((FrameLayout) ivEffect.getParent());
                ++pos;
            }
        }


    }

    /**
     * Receives each filtered thumbnail and adds it to the filter row on the UI thread. The label
     * is thumbName[thumbIndex], and the tag is thumbIndex after the increment, which is the
     * thumbnail's position after Default; this relies on results arriving in fList order. Example:
     * the first result gets '1977' and position 1.
     */
    @Override
    public void response(final Bitmap item) {
        if (addEffectThumbsAsync) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LinearLayout llEffect = new LinearLayout(getApplicationContext());
                    llEffect.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    llEffect.setGravity(Gravity.CENTER);
                    int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                    int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                    llEffect.setPadding(paddingLeft, padding, paddingLeft, padding);

                    View lay_thumb = getLayoutInflater().inflate(R.layout.lay_thumb, null);

                    final LinearLayout llThumb = (LinearLayout) lay_thumb.findViewById(R.id.llThumb);
                    ImageView ivEffect = (ImageView) lay_thumb.findViewById(R.id.ivThumb);
                    ivEffect.setImageBitmap(item);
                    TextView tvEffectName = (TextView) lay_thumb.findViewById(R.id.tvEffectName);
                    tvEffectName.setText(thumbName[thumbIndex]);
                    thumbIndex++;
                    llThumb.setTag(thumbIndex);
                    llThumb.setOnClickListener(onclickFilterApply);
                    // Checked again on the UI thread: if the frame task started in the meantime,
                    // the thumbnail is not attached, though thumbIndex has already moved on.
                    if (addEffectThumbsAsync) {
                        ivFilterEffect.add(llThumb);
                        llEffect.addView(lay_thumb);
                        hsViewsFilterList.add((FrameLayout) ivEffect.getParent());
                        llHsList.addView(llEffect);
                        if (thumbIndex == selectedFilter) {
                            ((FrameLayout) ivEffect.getParent()).setBackgroundResource(R.drawable.selectframe);
                        }
                    }

                }
            });
        }

    }

    /**
     * Builds the filter row: Default first at position 0, then one thumbnail per filter through
     * response.
     */
    private class addThumbToHs extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ivFilterEffect = new ArrayList<LinearLayout>();
            addEffectThumbsAsync = true;
            addDefaultThumb();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // One 100 × 100 thumbnail from a bundled image goes through every filter in fList; the
            // results arrive through response, not through the return value.
            Bitmap bitmapthumb = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.flower_img1), 100, 100);
            GPUImage.getBitmapForMultipleFilters(bitmapthumb, fList, VideoMakerMain.this);
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Resets the label counter for the next build.
            thumbIndex = 0;
        }
    }

    /**
     * Adds the unfiltered Default thumbnail at position 0 with the selection border.
     */
    public void addDefaultThumb() {
        LinearLayout llEffect = new LinearLayout(getApplicationContext());
        llEffect.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        llEffect.setGravity(Gravity.CENTER);
        int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
        int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
        llEffect.setPadding(paddingLeft, padding, paddingLeft, padding);

        View lay_thumb = getLayoutInflater().inflate(R.layout.lay_thumb, null);

        final LinearLayout llThumb = (LinearLayout) lay_thumb.findViewById(R.id.llThumb);
        ImageView ivEffect = (ImageView) lay_thumb.findViewById(R.id.ivThumb);
        ivEffect.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.flower_img1), 100, 100));
        TextView tvEffectName = (TextView) lay_thumb.findViewById(R.id.tvEffectName);
        tvEffectName.setText("Default");


        llThumb.setTag(0);
        llThumb.setOnClickListener(onclickFilterApply);
        ivFilterEffect.add(llThumb);
        llEffect.addView(lay_thumb);
        hsViewsFilterList.add((FrameLayout) ivEffect.getParent());
        llHsList.addView(llEffect);
        ((FrameLayout) ivEffect.getParent()).setBackgroundResource(R.drawable.selectframe);
    }

    /**
     * Builds the frame row. It collects asset and local entries into list, picks the entry of an
     * online frame if the screen opened with one, starts the remote list fetch, then posts one
     * thumbnail view per entry to the UI thread.
     */
    private class addFrameThumbToHs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // From here on, pending filter results are dropped, and the old list and views are
            // replaced.
            addEffectThumbsAsync = false;
            ivThumbEffect = new ArrayList<LinearLayout>();
            list.clear();
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            names = getNames("frame");
            for (String imgName : names) {
                list.add(new HsItem("assets://" + imgName, true));

            }

            // Downloaded frames are folders under files/VideoFrame, each holding frame.png; they
            // follow the assets in the order listFiles returns.
            File fileDir = new File(getFilesDir() + "/VideoFrame");
            if (!fileDir.exists()) fileDir.mkdirs();
            File[] frameDirs = fileDir.listFiles();
            int k = 0;
            for (File frFile : frameDirs) {
                if (Utils.isFromOnlineFrame && frFile.getAbsolutePath().equals(Utils.onlineFramePath)) {
                    // The entry's index is the asset count plus its folder position; with 5
                    // assets, the third folder gets 5 + 2 = 7.
                    Utils.framePostion = names.length + k;
                    selectedFrame = names.length + k;
                }
                list.add(new HsItem("file://" + frFile.getAbsolutePath() + "/frame.png", true));
                k++;
            }
            if (Utils.isFromOnlineFrame) {
                // Applies the online frame once and clears the flag so later builds do not apply
                // it again.
                setOfflineFrame();
                Utils.isFromOnlineFrame = false;

            }
            // Fetches the remote frame names; onlistLoaded appends them after the entries
            // collected here.
            new PrefetchData(VideoMakerMain.this, "frames").execute();
            int pos = 0;
            // The count is taken before remote entries can be appended, so this loop covers only
            // asset and local entries.
            int thumbSize = list.size();

            while (pos < thumbSize && !framesHsTask.isCancelled()) {
                final int position = pos;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        LinearLayout llEffect = new LinearLayout(getApplicationContext());
                        llEffect.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                        llEffect.setGravity(Gravity.CENTER);
                        int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                        int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                        llEffect.setPadding(paddingLeft, padding, paddingLeft, padding);

                        View lay_thumb = getLayoutInflater().inflate(R.layout.lay_thumb, null);

                        final LinearLayout llThumb = (LinearLayout) lay_thumb.findViewById(R.id.llThumb);
                        ImageView ivEffect = (ImageView) lay_thumb.findViewById(R.id.ivThumb);
                        TextView tvEffectName = (TextView) lay_thumb.findViewById(R.id.tvEffectName);
                        tvEffectName.setText("");
                        tvEffectName.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

                        // Each posted runnable captures its own position, so the thumbnail, tag
                        // and highlight all match that entry.
                        imageLoader.displayImage(list.get(position).path, ivEffect, optsThumb);

                        llThumb.setTag(position);
                        llThumb.setOnClickListener(onclickFrameApply);
                        {
                            ivThumbEffect.add(llThumb);
                            llEffect.addView(lay_thumb);
                            llFrameList.addView(llEffect);
                            hsViewsList.add((FrameLayout) ivEffect.getParent());
                            if (position == selectedFrame) {
                                ((FrameLayout) ivEffect.getParent()).setBackgroundResource(R.drawable.selectframe);
                            }
                        }
                    }
                });

                ++pos;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Handler that polls the player every 50 ms while it plays; alreadyStarted keeps a second
     * start from queuing another message.
     */
    @SuppressLint("HandlerLeak")
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared first so the next observerWork run can send a new message.
            alreadyStarted = false;
            if (mp == null) {
                return;
            }
            if (mp.isPlaying()) {
                // While the track plays, observerWork runs again in 50 ms and sends the next
                // message; polling ends when playback stops or the player is gone.
                postDelayed(observerWork, 50);
            } else if (mp.isPlaying()) {
                mp.pause();
            }
        }
    }

}
