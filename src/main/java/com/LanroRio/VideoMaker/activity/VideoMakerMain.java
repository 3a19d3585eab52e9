/*
 * Previews a slideshow made from the numbered slide_00NNN.jpg pictures in the app's temp folder on
 * external storage. The user can pick seconds per slide, a colour filter, a frame overlay,
 * stickers and a music track, and the result is encoded to an MP4 with ffmpeg. onCreate binds the
 * views, builds the filter list and loads the ffmpeg binary; onResume decodes the preview bitmaps;
 * animate() plays them by chaining one fade animation per slide. The choices are shared through
 * static fields of Utils (filterIndex, framePostion, bitmap, myUri, clgstickerviewsList) and
 * through fields here such as usersec, slideSeconds, mp, musicFile, startTime, lastImageIndex and
 * isPlay. The create button runs ProcessImage, which re-renders every slide, then ProcessVideo,
 * which hands an argument list to execFFmpegBinary(); that method's callbacks clean up and post
 * runnable or runnableForError, and both open MainActivity and finish this screen.
 */
package com.LanroRio.VideoMaker.activity;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LanroRio.VideoMaker.BitmapCompression;
import com.LanroRio.VideoMaker.R;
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
import com.LanroRio.VideoMaker.model.FramePointSet;
import com.LanroRio.VideoMaker.musictablayout.MusicSelaction;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class VideoMakerMain extends Activity implements onDataLoad, MyDownloadListener, SeekBar.OnSeekBarChangeListener, GPUImage.ResponseListener<Bitmap> {

    /**
     * Accepts any name that starts with "slide_00", ignoring case, so the five-digit slide names
     * from slide_00000 to slide_00999 pass. For example "Slide_00012.JPG" is accepted, while
     * "slide_01000.jpg" and "cover.jpg" are not. The same filter selects the slides both for the
     * preview decode and for the ffmpeg render.
     */
    public static class MyFileNameFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().startsWith("slide_00");
        }
    }

    /**
     * A Handler that polls the player: once started, it re-posts observerWork every 50 ms for as
     * long as mp reports that it is playing. The alreadyStarted flag makes sure only one start
     * message is waiting in the queue at a time.
     */
    @SuppressLint({"HandlerLeak"})
    private class StateObserver extends Handler {
        private boolean alreadyStarted;
        private Runnable observerWork;

        private StateObserver() {
            this.alreadyStarted = false;
            this.observerWork = new Runnable() {
                public void run() {
                    StateObserver.this.startVideoProgressObserving();
                }
            };
        }

        // Sends a message only when none is pending. Repeated calls made before handleMessage runs
        // therefore produce a single message, and no duplicate polling loops build up.
        private void startVideoProgressObserving() {
            if (!this.alreadyStarted) {
                this.alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared first, so the observerWork run 50 ms later can send a new
            // message. The loop ends by itself as soon as mp is null or no longer playing, because
            // nothing is re-posted in that case.
            this.alreadyStarted = false;
            if (VideoMakerMain.this.mp != null) {
                if (VideoMakerMain.this.mp.isPlaying()) {
                    postDelayed(this.observerWork, 50);
                } else if (VideoMakerMain.this.mp.isPlaying()) {
                    VideoMakerMain.this.mp.pause();
                }
            }
        }
    }

    private static final String TAG = "VideoMakerMain";
    /**
     * Request code that onActivityResult treats as a sticker result. It inflates a new sticker
     * view into the preview.
     */
    public static final int RESULT_FROM_STICKER = 4;
    public static final int RESULT_FROM_MUSIC = 99;
    public static final int BACK_FROM_MUSIC = 99;
    public static int currentSeek;
    /**
     * Set in onCreate. It serves as the Context for BitmapCompression decoding, for the toasts and
     * intents in runnable and runnableForError, and for the media scan after encoding.
     */
    public static Activity mContext;
    /**
     * Clickable inner layouts of the filter thumbnails, in the order they were added. The Default
     * thumb is at index 0 and the fList filters follow from index 1, so onclickFilterApply can
     * find a tapped view's index by identity.
     */
    ArrayList<LinearLayout> ivFilterEffect;
    /**
     * Clickable inner layouts of the frame thumbnails. Each position matches the same position in
     * list and hsViewsList, and onclickFrameApply relies on that.
     */
    ArrayList<LinearLayout> ivThumbEffect;
    public String ext = ".jpg";
    HorizontalScrollView HsFrameList;
    HorizontalScrollView HsList;
    String[] StickerFolder;
    Handler handler = new Handler();
    /**
     * Counter of the filter thumbnails added by response(). It indexes thumbName for the label and
     * becomes each thumb's tag after it is incremented.
     */
    private int thumbIndex;
    private FFmpeg ffmpeg;
    private StateObserver videoStateObserver = new StateObserver();
    ArrayList<String> fileList;
    FrameLayout flPreview;
    FrameLayout flRec;
    /**
     * Width of the square area that setOfflineFrame() maps dimen.txt percentages onto. onCreate
     * sets it to the screen width minus 15/480 of it; for example 1080 − 16200/480 = 1080 − 33 =
     * 1047.
     */
    int frameWidth;
    /**
     * Kept so the filter tab can cancel the frame-thumbnail task. onlistLoaded and the task's own
     * loop check isCancelled() on it before adding more thumbnails.
     */
    addFrameThumbToHs framesHsTask;
    private ImageLoader imageLoader;
    /**
     * Together with an empty filter strip, this decides whether tapping the filter tab builds the
     * filter thumbnails. Other tabs reset it to false.
     */
    private boolean isFilterClicked;
    Animation slide_out;
    GPUImage mGpuImage;
    ImageView recordButton;
    RecyclerView recyclerView;
    /**
     * Asset paths of the built-in frames, filled by getNames("frame") in addFrameThumbToHs. Its
     * length is where the downloaded frames begin in list.
     */
    String[] names;
    DisplayImageOptions optsFull;
    DisplayImageOptions optsThumb;
    /**
     * The ffmpeg arguments joined by "&". ProcessVideo splits the string on "&" into the array
     * that execFFmpegBinary runs.
     */
    String cmd;
    TextView tvEndVideo;
    TextView tvStartVideo;
    LinearLayout llselectMusic;
    RelativeLayout llSelectedMusic;
    LinearLayout llSeek;
    LinearLayout llHsList;
    LinearLayout llFrameList;
    ImageView musicBottom;
    ImageView filterBottom;
    ImageView themeBottom;
    ImageView durationBottom;
    Button selectmusic;
    Button btnFilter;
    Button btnFrame;
    Button btnSecond;
    Button btnSticker;
    ImageView selectMusicBtn;
    ImageView closeMusicBtn;
    ImageView sec1;
    ImageView sec2;
    ImageView sec3;
    ImageView sec4;
    ImageView sec5;
    LinearLayout llsongname;
    SeekBar sbVideo;

    TextView tvEndVideo2;
    TextView tvMusicTrackName;
    TextView tvStartVideo2;

    ImageView btnCloseMusic;

    ImageView btnPlayAudio;
    /**
     * The last player position in ms read by seekrunnable. It is compared with duration to detect
     * the end of the track.
     */
    int curPos;
    SeekBar seekMusic;

    int startFrame;
    int endFrame;

    /**
     * Seconds into the track where the video's audio starts. The music seek bar sets it on
     * release, and ProcessVideo passes it to ffmpeg as -ss.
     */
    double startTime;
    double endTime;


    /**
     * True only while the filter thumbnails are being produced. response() ignores delivered
     * bitmaps when it is false, and addFrameThumbToHs sets it false when it starts.
     */
    private boolean addEffectThumbsAsync;
    ImageView slide_frame;
    ImageView slide_0;

    ImageView slidePlay;
    Timer mTimer;
    /**
     * Preview bitmaps, one per slide except slide_00000, in file-name order, decoded by
     * getSelectionListtoDisplay. animate() shows them by index. The create button and onDestroy
     * clear the list, and onResume reloads it only when it is empty.
     */
    ArrayList<Bitmap> slideBitmaps = new ArrayList<>();
    private int mSampleRate;
    private int mSamplesPerFrame;
    /**
     * Position in list and ivThumbEffect of the highlighted frame thumbnail. setOfflineFrame()
     * reads the frame at this position.
     */
    int selectedFrame;
    /**
     * Length of the chosen track in ms, taken from mp.getDuration(). It sets the end label and is
     * compared with curPos in seekrunnable.
     */
    int duration = 0;
    /**
     * Position in ivFilterEffect of the highlighted filter thumbnail. 0 is the Default thumb, and
     * response() highlights the thumb whose tag equals it.
     */
    int selectedFilter;
    int selectedTrans;

    /**
     * FrameLayout parents of the filter thumbnails, in the same order as ivFilterEffect. Their
     * backgrounds switch between selectframe and filter_border to show the current choice.
     */
    ArrayList<FrameLayout> hsViewsFilterList = new ArrayList<>();
    /**
     * FrameLayout parents of the frame thumbnails, in the same order as ivThumbEffect and list,
     * used the same way for highlighting.
     */
    ArrayList<FrameLayout> hsViewsList = new ArrayList<>();

    ImageView btnBack;
    /**
     * The fourteen GPUImage filters, added by addFilters in the same order as thumbName.
     * Utils.filterIndex indexes this list, with −1 meaning no filter.
     */
    List<GPUImageFilter> fList = new ArrayList<>();
    String musicName;

    String mExtension;
    /**
     * When animate() ends on a slide equal to lastImageIndex, this being true resets
     * lastImageIndex to −1 before the next bitmap is chosen.
     */
    boolean isBackFromMusic = false;
    /**
     * True from the create tap until ffmpeg reports success or failure. While it is set,
     * onclickbtnback does not leave the screen.
     */
    boolean isProcessing = false;
    /**
     * Whether the preview is playing. Each tab handler and the end of animate() set it false.
     */
    boolean isPlay = false;
    /**
     * Index of the slide last shown by animate(), with −1 meaning none. Passing animate() an index
     * equal to it makes it show the following slide and stop the chain, which is how the handlers
     * reset the preview to slide 0.
     */
    int lastImageIndex = -1;
    /**
     * Frame entries shown in the frame strip. Built-in asset frames come first, then folders under
     * getFilesDir()/VideoFrame, then remote names appended by onlistLoaded. Positions are shared
     * with ivThumbEffect and hsViewsList, and Utils.framePostion indexes into it.
     */
    ArrayList<HsItem> list = new ArrayList<>();
    /**
     * Progress callback for sound-file loading. Returning true on every report lets loading
     * continue.
     */
    final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
        @Override
        public boolean reportProgress(double fractionComplete) {

            return true;
        }
    };

    /**
     * Player for the chosen track. onCreate makes an empty one, onActivityResult replaces it with
     * a prepared one, and closing the music sets it to null, so handlers null-check it.
     */
    MediaPlayer mp = null;
    String musicFile = null;
    /**
     * Seconds per slide as text. animate() parses it as a float for the display time, and
     * ProcessVideo embeds it in ffmpeg's "-r 1/usersec". It starts at "2".
     */
    String usersec = "2", userVideoName = "";
    /**
     * Full path of the MP4 being written. ProcessVideo sets it, the success callback scans it, and
     * runnable passes it to MainActivity as "videourl".
     */
    String videoname = "";
    /**
     * slideSeconds is the integer form of usersec and feeds the end label, the preview length and
     * ffmpeg's -t. save_alert keeps the custom dialog entry, or 0 when the entry fell back to 2.
     */
    int slideSeconds, save_alert;        // slide duration in seconds
    /**
     * Labels for the filter thumbnails in fList order. response() reads the one at thumbIndex
     * before incrementing it.
     */
    String[] thumbName = {"1977", "Amaro", "Hefe", "Hadson", "Inkwell", "Lomo", "Lord Kelvin", "Nashville", "Rise",
            "Sierra", "Toaster", "Valencia", "Walden", "Xp roll"};

    /**
     * Starts rendering. It shows a dialog that cannot be cancelled, pauses the music, drops the
     * preview bitmaps, reads the screen size into screenwidth and screenheight, and then starts
     * ProcessImage. The screen size has to be read before ProcessImage runs, because
     * createScaledImage uses screenwidth as the side of every output slide and ProcessImage uses
     * it as the decode target.
     */
    View.OnClickListener onclickBtnCreate = new View.OnClickListener() {
        public void onClick(View v) {
            lastImageIndex = -1;
            isPlay = false;
            pd = new ProgressDialog(VideoMakerMain.this);
            pd.setTitle("Please Wait...");
            pd.setMessage("Creating Video..");
            pd.setCancelable(false);
            pd.show();

            try {
                isProcessing = true;
                if (mp != null) {
                    mp.pause();
                }
            } catch (Exception exception) {
            }

            // The preview list is emptied before rendering, so it holds no references while
            // ProcessImage decodes the full slides into Utils.bitmap.
            if (slideBitmaps != null && slideBitmaps.size() > 0) {
                slideBitmaps.clear();
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenheight = metrics.heightPixels;
            screenwidth = metrics.widthPixels;

            new ProcessImage().execute();

        }
    };

    /**
     * Finds the tapped thumbnail by identity in ivFilterEffect, highlights it and un-highlights
     * the rest. It then rewinds the music to seekTime and resets the preview to slide 0 paused.
     * Thumb i maps to Utils.filterIndex = i − 1, so Default (i = 0) gives −1 (no filter) and the
     * third thumb (i = 2) gives fList index 1.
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

                        if (mp != null) {
                            mp.pause();
                            mp.seekTo(seekTime);
                        }

                        lastImageIndex = -1;
                        // With lastImageIndex and the argument both −1, animate() shows
                        // slideBitmaps.get(0) through the new filter and schedules no further
                        // slide.
                        animate(slide_0, lastImageIndex, false);
                        slidePlay.setVisibility(View.VISIBLE);

                        isPlay = false;
                        break;
                    } else {
                        if (mp != null) {
                            mp.pause();
                            mp.seekTo(seekTime);
                        }

                        Utils.filterIndex = i - 1;

                        lastImageIndex = -1;
                        animate(slide_0, lastImageIndex, false);
                        slidePlay.setVisibility(View.VISIBLE);

                        isPlay = false;

                        break;
                    }
                }
            }

        }
    };
    /**
     * Switches the bottom panel to the filter strip and stops the preview and music. The filter
     * thumbnails are built once, on the first visit while the strip is empty.
     */
    View.OnClickListener onclickFilterList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            llselectMusic.setVisibility(View.INVISIBLE);
            btnFrame.setClickable(true);
            // cancel(true) flags the frame-thumbnail task. Its loop and onlistLoaded both check
            // isCancelled(), so no more frame thumbs are added after the user leaves the frame
            // tab.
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
                mp.seekTo(seekTime);
            }

            // resetBottomClick() first sets every tab button to its unpressed image, so only the
            // filter tab shows as pressed.
            resetBottomClick();
            btnFilter.setBackgroundResource(R.drawable.sticker_presed);
            musicBottom.setVisibility(View.INVISIBLE);
            themeBottom.setVisibility(View.INVISIBLE);
            durationBottom.setVisibility(View.INVISIBLE);
            filterBottom.setVisibility(View.VISIBLE);
            if (!isFilterClicked && llHsList.getChildCount() < 1) {
                new addThumbToHs().execute();
            }
            isFilterClicked = true;
        }
    };

    /**
     * Handles a tap on a frame thumbnail. It highlights the tapped entry, stops the preview and
     * sets Utils.framePostion. Position 0 clears the overlay and lets the photo fill the preview.
     * Any other available entry places slide_0 inside the frame's window and draws the overlay. An
     * entry not yet available is downloaded, and onDownloadCompleted then applies it through
     * setOfflineFrame(String).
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
                    if (i == 0) {
                        // no frame selected
                        Utils.framePostion = -1;
                        Bitmap b = null;
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                        slide_0.setLayoutParams(params);
                        slide_0.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        slide_frame.setImageBitmap(b);
                    } else {
                        Utils.framePostion = i;
                        HsItem item = list.get(i);
                        if (item.isAvailable) {
                            // already available
                            FramePointSet dimen = mapFrame(flPreview.getWidth(), flPreview.getHeight());
                            if(dimen == null){
                                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                                        android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
                                slide_0.setLayoutParams(parms);
                                slide_0.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }else {
                                FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(dimen.width, dimen.height);
                                parms.setMargins(dimen.left, dimen.top, 0, 0);
                                slide_0.setLayoutParams(parms);
                                slide_0.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            try {
                                slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromAssets(mContext,
                                        item.path.replace("assets://", ""), Utils.width, Utils.width));
                            } catch (IOException e) {
                                setOfflineFrame();
                            }
                        } else {
                            // Removing "/thumb.png" from the entry's path gives the remote folder
                            // that DownloadData fetches. The result arrives in
                            // onDownloadCompleted.
                            new DownloadData(VideoMakerMain.this, item.path.replace("/thumb.png", "")).execute();
                        }

                    }
                    break;
                }
            }

        }
    };
    /**
     * Opens the frame strip and stops the preview and music. The button disables itself until the
     * filter, seconds or music tab makes it clickable again, so repeated taps cannot start a
     * second thumbnail task. The task is created only while the strip has no children.
     */
    View.OnClickListener onclickFrameList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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


            if (llFrameList.getChildCount() < 1) {
                framesHsTask = new addFrameThumbToHs();
                framesHsTask.execute();
            }

        }
    };


    /**
     * Plays or pauses the chosen track in the music bar. seekrunnable is posted 500 ms after
     * starting and removed on pause, so only one update chain runs for each play.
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
     * Starts or stops the slideshow preview. Stopping cancels the progress timer, pauses the music
     * and calls animate() with the current lastImageIndex, which takes its equal-index branch and
     * schedules no further slide. Starting sets the seek bar length to the whole show, runs a 100
     * ms timer that advances the bar and the time label, starts the music if one was chosen, and
     * chains the slides from lastImageIndex + 1.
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
                    // seekval is the whole show in ms, for example 4 s × 10 slides × 1000 = 40000.
                    // Because seekval is a multiple of 1000, seekaddval = 40000 / (40000 / 100) =
                    // 40000 / 400 = 100, so each 100 ms tick moves the bar by 100 ms of show time.
                    final int seekval = Math.round(slideSeconds * Utils.myUri.size() * 1000.0f);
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
                    // The timer fires every 100 ms on its own thread after a 100 ms delay. The
                    // seek bar and label changes are therefore posted to the UI thread.
                    mTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // progress code runs on the UI thread
                                    seekindex = seekindex + seekaddval;
                                    // seekindex is not reset when the show is stopped partway, so
                                    // starting again continues the bar from where it stopped. Only
                                    // reaching seekval puts it back to 0.
                                    sbVideo.setProgress(seekindex);
                                    try {
                                        tvStartVideo.setText(formatTimeUnit(seekindex));

                                    } catch (ParseException e) {

                                        e.printStackTrace();
                                    }
                                    // seekindex climbs in steps of seekaddval; a show paused past
                                    // a shorter new length ends at the next step.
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
                    // musicFile is set only after a track has been picked and mp prepared for it,
                    // so a player with no source is not started.
                    if (musicFile != null) {
                        mp.start();
                    }
                    // lastImageIndex + 1 never equals lastImageIndex, so animate() takes its
                    // chaining branch. After a reset (lastImageIndex −1) the show starts at slide
                    // 0.
                    animate(slide_0, lastImageIndex + 1, false);

                    if (mp != null && mp.isPlaying() && musicFile != null) {
                        mp.start();
                    }
                }
            }

        }
    };
    /**
     * Shows the seconds-per-slide choices and resets the preview to slide 0 with the music rewound
     * to seekTime.
     */
    View.OnClickListener onclickSecond = new View.OnClickListener() {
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
    };
    /**
     * Hides the option panels, pauses and rewinds the music, and lists the "stickers" asset folder
     * into StickerFolder. An IOException leaves StickerFolder as it was.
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
            musicBottom.setVisibility(View.INVISIBLE);
            themeBottom.setVisibility(View.INVISIBLE);
            durationBottom.setVisibility(View.INVISIBLE);
            filterBottom.setVisibility(View.VISIBLE);
            try {
                StickerFolder = getAssets().list("stickers");
            } catch (IOException e) {

            }

            Toast.makeText(VideoMakerMain.this, "StickerListActivity", Toast.LENGTH_SHORT)
                    .show();

        }
    };


    /**
     * Shows either the chosen-track bar or the pick-a-track prompt, based on the stored music
     * flag, and resets the preview. It sets the listeners of the pick and close buttons again on
     * each tap. The pick button opens MusicSelaction with request code BACK_FROM_MUSIC, which
     * onActivityResult handles.
     */
    View.OnClickListener onclickbtnAddMusic = new View.OnClickListener() {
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
            selectMusicBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(VideoMakerMain.this, MusicSelaction.class), BACK_FROM_MUSIC);
                }
            });

            closeMusicBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing the track stops and releases the player and clears the stored music
                    // flag. The next encode then builds the command without audio, because
                    // ProcessVideo checks that flag.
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
     * Hides the filter strip and the seconds panel. Callers hide the frame strip themselves.
     */
    private void hideAllHS() {

        llHsList.setVisibility(View.GONE);

        llSeek.setVisibility(View.GONE);
    }

    /**
     * Applies the frame at selectedFrame from local storage. It draws that frame's frame.png (the
     * entry path with "file:" removed and "thumb" replaced by "frame") and fits slide_0 into the
     * window read from dimen.txt in the same folder. The first line holds four
     * whitespace-separated percentages, left, top, right and bottom, all applied to frameWidth
     * because the preview is square. It is called from addFrameThumbToHs's background thread, so
     * both view changes are posted with runOnUiThread.
     */
    private void setOfflineFrame() {
        final HsItem item = list.get(selectedFrame);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("word", "Utils w: " + Utils.width);
                slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromLocal(mContext,
                        item.path.replace("file:","").replace("thumb","frame"), Utils.width,Utils.width));
            }
        });

        String framePath = new File(item.path).getParentFile().getPath()+"/dimen.txt";
        framePath = framePath.replace("file:","");

        // Until dimen.txt is read, the window is the whole screen (Utils.width × Utils.height). A
        // missing or unreadable file keeps these values.
        FramePointSet dimen = new FramePointSet();
        dimen.left = 0;
        dimen.top = 0;
        dimen.width = Utils.width;
        dimen.height = Utils.height;
        Log.d("word","fps w: " + Utils.width);
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(framePath)));
            int[] pos = toIntArray(br.readLine());

            Log.d("word","flpreview width: " + flPreview.getHeight());
            // Example with frameWidth 1000 and the line "5 10 5 20": left 50, top 100, width 1000
            // − (50 + 50) = 900, height 1000 − (100 + 200) = 700.
            dimen.left = frameWidth * pos[0] / 100;
            dimen.top = frameWidth * pos[1] / 100;
            int bottom = frameWidth * pos[3] / 100;
            dimen.width = frameWidth - (dimen.left + frameWidth * pos[2] / 100);
            dimen.height = frameWidth - (dimen.top + bottom);
            Log.d("word","fps w: " + dimen.width);
            br.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(dimen.width, dimen.height);
        parms.setMargins(dimen.left, dimen.top, 0, 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                slide_0.setLayoutParams(parms);
                slide_0.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        });
    }

    /**
     * Applies a frame that has just been downloaded into framePath. The entry at
     * Utils.framePostion is marked available and pointed at frame.png, so the next tap on it goes
     * straight to the overlay without downloading. Here the dimen.txt percentages use the
     * preview's own width and height separately: on an 800×600 preview, "5 10 5 20" gives left 40,
     * top 60, width 800 − (40 + 40) = 720 and height 600 − (60 + 120) = 420.
     */
    private void setOfflineFrame(String framePath) {
        // Removes the "/file:" segment from the given path so the file reads below use a plain
        // file-system path.
        framePath = framePath.replace("/file:","");
        String frame = framePath + "/frame.png";
        String dimension = framePath + "/dimen.txt";

        HsItem item = list.get(Utils.framePostion);
        item.isAvailable = true;
        item.path = frame;
        slide_frame.setImageBitmap(BitmapCompression.decodeSampledBitmapFromLocal(mContext,
                frame, Utils.width,Utils.width));

        FramePointSet dimen = new FramePointSet();
        dimen.left = 0;
        dimen.top = 0;
        dimen.width = Utils.width;
        dimen.height = Utils.height;
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(dimension)));
            int[] pos = toIntArray(br.readLine());

            dimen.left = flPreview.getWidth() * pos[0] / 100;
            dimen.top = flPreview.getHeight() * pos[1] / 100;
            int bottom = flPreview.getHeight() * pos[3] / 100;
            dimen.width = flPreview.getWidth() - (dimen.left + flPreview.getWidth() * pos[2] / 100);
            dimen.height = flPreview.getHeight() - (dimen.top + bottom);
            br.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(dimen.width, dimen.height);
        parms.setMargins(dimen.left, dimen.top, 0, 0);
        slide_0.setLayoutParams(parms);
        slide_0.setScaleType(ImageView.ScaleType.FIT_XY);
    }


    /**
     * The progress dialog from the create tap. It is dismissed by runnable or runnableForError,
     * and cancelled in onDestroy if still showing.
     */
    ProgressDialog pd = null;
    /**
     * Success step, posted by the ffmpeg success callback. It dismisses the dialog, opens
     * MainActivity with the new file in "videourl" and "fromList" set to false, and finishes this
     * screen.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(mContext, "Video Created...", Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(runnable);
            Intent intentObj = new Intent(mContext, MainActivity.class);
            intentObj.putExtra("videourl", VideoMakerMain.this.videoname);
            intentObj.putExtra("fromList", false);
            startActivity(intentObj);
            finish();

        }
    };

    /**
     * Failure step, posted by the ffmpeg failure callback. It closes the dialog, shows "Video Not
     * Created" and returns to MainActivity without extras.
     */
    Runnable runnableForError = new Runnable() {

        @Override
        public void run() {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(mContext, "Video Not Created...", Toast.LENGTH_SHORT).show();
            handler.removeCallbacks(runnable);
            Intent intentObj = new Intent(mContext, MainActivity.class);
            startActivity(intentObj);
            finish();

        }
    };

    /**
     * Runs one ffmpeg command asynchronously. Both the success and the failure callback empty and
     * remove the temp folder, delete leftover pictures and temp music, reset the stored counter
     * and clear isProcessing. They then post runnable or runnableForError 100 ms later on handler,
     * so the screen change happens on the UI thread. On success the media scanner is also asked to
     * index the new video. A FFmpegCommandAlreadyRunningException is caught and nothing further
     * happens.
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
                    File intentFile = new File(videoname);
                    MediaScannerConnection.scanFile(
                            mContext,
                            new String[]{intentFile.getAbsolutePath()},
                            new String[]{"mp4"},
                            null);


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
            // do nothing for now
        }
    }


    /**
     * The order of these steps matters. mp exists before FindByID, which pauses it. addFilters
     * fills fList before any animate() call can index it. Utils.width and Utils.height are set
     * before FindByID sizes the online frame bitmap. mContext is set before any BitmapCompression
     * decoding. The keep-screen-on flag added here is cleared in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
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

        // show the first slide as preview
        String pre = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp" + "/slide_00001.jpg";

        // The first slide is shown right away as a still preview. onResume later loads every slide
        // into slideBitmaps.
        File imageFile = new File(pre);

        if (imageFile.exists()) {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            Bitmap bmp = BitmapFactory.decodeFile(
                    imageFile.getAbsolutePath(), bmpFactoryOptions);
            slide_0.setImageBitmap(bmp);
        }


        // Width of the frame area used by setOfflineFrame(), 15/480 of the screen narrower than
        // the screen; for example 1080 gives 1047.
        frameWidth = Utils.width - Utils.width * 15 / 480;

        btnFrame.setBackgroundResource(R.drawable.frame_unpresed);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mLayoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);
        // ffmpeg is loaded here, before any encode is asked for. A device that cannot run it gets
        // a dialog that finishes this screen.
        loadFFMpegBinary();

        // for Ads
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Gets the FFmpeg singleton once and asks it to load its binary. The result arrives
     * asynchronously. Load failure and FFmpegNotSupportedException both show the "Device Not
     * Supported" dialog; any other exception is only logged.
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
     * A dialog that cannot be cancelled, whose only button finishes this activity. Pressing it is
     * the only way out of the dialog.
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
     * Handles results only when resultCode is RESULT_OK, so a cancelled picker leaves the current
     * music and stickers as they are. Request 99 sets a new track; request 4 adds a sticker view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // RESULT_FROM_MUSIC and BACK_FROM_MUSIC are both 99, and the picker is started
                // with BACK_FROM_MUSIC.
                case BACK_FROM_MUSIC:

                    // The stored music flag is what ProcessVideo checks to decide whether the
                    // command includes an audio input.
                    PreferenceManager.setisMusic(true);
                    btnPlayAudio.setImageResource(R.drawable.paly);

                    // musicFile is a file path that is passed both to setDataSource and, later, to
                    // ffmpeg's second -i.
                    musicFile = data.getStringExtra("MusicFile");

                    // A fresh player, the old one released, is prepared synchronously for the
                    // chosen track. The seek bar max and the end label use its duration in ms.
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
                    duration = mp.getDuration();
                    // The end label of the music bar shows the track length as mm:ss, for example
                    // 185000 ms as "03:05".
                    tvEndVideo2.setText(formatTimeUnit(duration));
                    seekMusic.setProgress(0);
                    seekMusic.setMax(mp.getDuration());
                    llSelectedMusic.setVisibility(View.VISIBLE);
                    llselectMusic.setVisibility(View.GONE);

                    // When the track ends, only the play icon is reset. The position stays where
                    // playback ended.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mP) {
                            btnPlayAudio.setImageResource(R.drawable.paly);
                        }
                    });

                    break;
                case RESULT_FROM_STICKER:
                    // inflate with a root attaches the new layout to flPreview and returns
                    // flPreview itself. The new sticker view is therefore its last child.
                    View view = LayoutInflater.from(this).inflate(R.layout.row_image_sticker, flPreview);
                    StickerTouchSingleFingerView videoStickerView = (StickerTouchSingleFingerView) ((FrameLayout) view).getChildAt(((FrameLayout) view).getChildCount() - 1);
                    // The tag and the StickerData both get the list size before the add, which is
                    // the new sticker's index. With two stickers already present, the new one gets
                    // index 2 and selectedPos becomes 2.
                    videoStickerView.setTag(new StickerTagView(Utils.clgstickerviewsList.size(), ""));
                    Utils.clgstickerviewsList.add(new StickerData(videoStickerView, Utils.clgstickerviewsList.size()));
                    Utils.selectedPos = Utils.clgstickerviewsList.size() - 1;

                    if (requestCode == RESULT_FROM_STICKER) {
                        Toast.makeText(this, "StickerListActivity", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "StickerListActivity", Toast.LENGTH_SHORT).show();
                    }


                    // Every sticker's push view is hidden first, so only the newly added sticker
                    // shows it.
                    for (int i = 0; i < Utils.clgstickerviewsList.size(); ++i) {
                        StickerData videoStickerData = Utils.clgstickerviewsList.get(i);
                        videoStickerData.singlefview.hidePushView();
                    }
                    videoStickerView.showPushView();
                    resetBottomClick();

                    break;


            }
        }
    }


    /**
     * Returns the text after the last dot; for example "clip.mp4" gives "mp4". Strings of three
     * characters or fewer come back unchanged, and a string with no dot also comes back whole,
     * since lastIndexOf returns −1 and the substring starts at 0.
     */
    public static String getFileExt(String videopath) {
        try {
            if (videopath.length() > 3) {
                videopath = videopath.substring(videopath.lastIndexOf(".") + 1, videopath.length());
            }
        } catch (Exception e) {
        }
        return videopath;
    }


    /**
     * Binds the views and wires every listener, then puts the screen into the same state as a tap
     * on the music tab. Because it calls animate() and mp.pause(), it must run after mp and fList
     * exist.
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
            // The end label starts at 2 s × the number of chosen pictures; for example five
            // pictures give 10000 ms, shown as "00:10".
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

        // When arriving from an online frame, its frame.png is shown over the preview at once,
        // scaled to a Utils.width square.
        if (Utils.isFromOnlineFrame) {
            Bitmap b = BitmapCompression.getResizedBitmap(BitmapFactory.decodeFile(Utils.onlineFramePath+"/frame.png"),
                    Utils.width,Utils.width);
            slide_frame.setImageBitmap(b);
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
        musicBottom = (ImageView) findViewById(R.id.mu_bottom);
        filterBottom = (ImageView) findViewById(R.id.fil_bottom);
        themeBottom = (ImageView) findViewById(R.id.theme_bottom);
        durationBottom = (ImageView) findViewById(R.id.dura_bottom);

        seekMusic = (SeekBar) findViewById(R.id.sbMusic);
        seekMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Where the user lets go is where the video's music starts, in seconds.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in ms, so releasing at 15500 gives startTime 15.5, which
                // ProcessVideo puts after -ss.
                startTime = seekBar.getProgress() / 1000.0;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the user's moves seek the player; seekrunnable's updates follow it.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // seekTime is also where every tab handler rewinds the player when it resets the
                // preview.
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


        // The four fixed choices set usersec to "2", "4", "6" and "8" seconds and recompute the
        // end label; with five pictures, "4" gives 20000 ms, shown as "00:20". Each handler also
        // swaps the five icons so only its own shows as pressed.
        sec1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usersec = "2";
                try {
                    slideSeconds = Integer.parseInt(usersec);
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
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
        sec2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usersec = "4";
                try {
                    slideSeconds = Integer.parseInt(usersec);
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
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
        sec3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usersec = "6";
                try {
                    slideSeconds = Integer.parseInt(usersec);
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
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
        sec4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usersec = "8";
                try {
                    slideSeconds = Integer.parseInt(usersec);
                    tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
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
        // The custom-seconds choice. It stops the preview state and pauses the music first, then
        // opens a dialog that cannot be cancelled, so the user must press OK or Cancel.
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

                final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                        VideoMakerMain.this).create();
                // Get the layout inflater
                LayoutInflater inflater = LayoutInflater.from(VideoMakerMain.this);

                // Inflate and set the layout for the dialog
                // Pass null as the parent view because its going in the dialog
                // layout
                final View view = inflater.inflate(R.layout.dialog_speed, null);
                alertDialog.setView(view);
                final EditText alert_editslide = (EditText) view
                        .findViewById(R.id.alert_editslide);
                TextView alert_cancel = (TextView) view.findViewById(R.id.btn_cancel);
                TextView alertcnfMsg_dialog_tv = (TextView) view.findViewById(R.id.btn_dialog);
                alertcnfMsg_dialog_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("", "===" + alert_editslide.getText());
                        // An entry that is not a whole number of seconds from 1 up (empty, 0,
                        // a decimal, or too long for an int) falls back to 2 s. Any other is
                        // stored in usersec, which animate and the ffmpeg rate both parse.
                        if (!alert_editslide.getText().toString().matches("0*[1-9][0-9]{0,8}")) {
                            Log.e("", "== 1==");
                            usersec = "2";
                            try {
                                slideSeconds = Integer.parseInt(usersec);
                                tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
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
                                tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The entry has already passed the digit pattern, so this parse
                            // succeeds; for example "007" is stored in save_alert as 7.
                            save_alert = Integer.parseInt(alert_editslide
                                    .getText().toString());
                        }

                        alertDialog.dismiss();
                    }

                });

                // Cancel closes the dialog and goes back to the default of 2 seconds per slide,
                // whatever was chosen before.
                alert_cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        usersec = "2";
                        try {
                            slideSeconds = Integer.parseInt(usersec);
                            tvEndVideo.setText(formatTimeUnit(slideSeconds * Utils.myUri.size() * 1000));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });
                alertDialog.show();
                alertDialog.setCancelable(false);

            }

        });

        // From here on the same steps as onclickbtnAddMusic run, so the screen opens on the music
        // tab.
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
        selectMusicBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(VideoMakerMain.this, MusicSelaction.class), BACK_FROM_MUSIC);
            }
        });

        closeMusicBtn.setOnClickListener(new View.OnClickListener() {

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
     * Returns the photo window for built-in frame w × h area. Each case insets the left and right
     * edges by the same share of w, and the top and bottom by their own shares of h. Case 0 and
     * any position above 20 return null, which callers read as no window. Integer division
     * truncates: case 1 with w = 1047 gives left 4188 / 100 = 41 and width 1047 − (41 + 41) = 965.
     */
    private FramePointSet mapFrame(int w, int h) {

        FramePointSet pointSet = new FramePointSet();
        switch (Utils.framePostion) {
            case 0:
                return null;
            case 1:
                pointSet.left = w * 4 / 100;
                pointSet.top = h * 3 / 100;
                pointSet.width = w - (pointSet.left + w * 4 / 100);
                pointSet.height = h - (pointSet.top + h * 3 / 100);
                break;
            case 2:
                pointSet.left = w * 4 / 100;
                pointSet.top = h * 4 / 100;
                pointSet.width = w - (pointSet.left + w * 4 / 100);
                pointSet.height = h - (pointSet.top + h * 3 / 100);
                break;
            case 3:
                pointSet.left = w * 0 / 100;
                pointSet.top = h * 0 / 100;
                pointSet.width = w - (pointSet.left + w * 0 / 100);
                pointSet.height = h - (pointSet.top + h * 6 / 100);
                break;
            case 4:
                pointSet.left = w * 4 / 100;
                pointSet.top = h * 4 / 100;
                pointSet.width = w - (pointSet.left + w * 4 / 100);
                pointSet.height = h - (pointSet.top + h * 20 / 100);
                break;
            case 5:
                pointSet.left = w * 4 / 100;
                pointSet.top = h * 4 / 100;
                pointSet.width = w - (pointSet.left + w * 4 / 100);
                pointSet.height = h - (pointSet.top + h * 4 / 100);
                break;
            case 6:
                pointSet.left = w * 2 / 100;
                pointSet.top = h * 7 / 100;
                pointSet.width = w - (pointSet.left + w * 2 / 100);
                pointSet.height = h - (pointSet.top + h * 2 / 100);
                break;
            case 7:
                pointSet.left = w * 0 / 100;
                pointSet.top = h * 2 / 100;
                pointSet.width = w - (pointSet.left + w * 0 / 100);
                pointSet.height = h - (pointSet.top + h * 6 / 100);
                break;
            case 8:
                pointSet.left = w * 0 / 100;
                pointSet.top = h * 4 / 100;
                pointSet.width = w - (pointSet.left + w * 0 / 100);
                pointSet.height = h - (pointSet.top + h * 4 / 100);
                break;
            case 9:
                pointSet.left = w * 5 / 100;
                pointSet.top = h * 7 / 100;
                pointSet.width = w - (pointSet.left + w * 5 / 100);
                pointSet.height = h - (pointSet.top + h * 5 / 100);
                break;
            case 10:
                pointSet.left = w * 5 / 100;
                pointSet.top = h * 7 / 100;
                pointSet.width = w - (pointSet.left + w * 5 / 100);
                pointSet.height = h - (pointSet.top + h * 7 / 100);
                break;
            case 11:
                pointSet.left = w * 6 / 100;
                pointSet.top = h * 20 / 100;
                pointSet.width = w - (pointSet.left + w * 6 / 100);
                pointSet.height = h - (pointSet.top + h * 30 / 100);
                break;
            case 12:
                pointSet.left = w * 10 / 100;
                pointSet.top = h * 25 / 100;
                pointSet.width = w - (pointSet.left + w * 10 / 100);
                pointSet.height = h - (pointSet.top + h * 25 / 100);
                break;
            case 13:
                pointSet.left = w * 4 / 100;
                pointSet.top = h * 16 / 100;
                pointSet.width = w - (pointSet.left + w * 4 / 100);
                pointSet.height = h - (pointSet.top + h * 29 / 100);
                break;
            case 14:
                pointSet.left = w * 16 / 100;
                pointSet.top = h * 16 / 100;
                pointSet.width = w - (pointSet.left + w * 16 / 100);
                pointSet.height = h - (pointSet.top + h * 16 / 100);
                break;
            case 15:
                pointSet.left = w * 17 / 100;
                pointSet.top = h * 15 / 100;
                pointSet.width = w - (pointSet.left + w * 17 / 100);
                pointSet.height = h - (pointSet.top + h * 15 / 100);
                break;
            case 16:
                pointSet.left = w * 8 / 100;
                pointSet.top = h * 15 / 100;
                pointSet.width = w - (pointSet.left + w * 8 / 100);
                pointSet.height = h - (pointSet.top + h * 38 / 100);
                break;
            case 17:
                pointSet.left = w * 17 / 100;
                pointSet.top = h * 17 / 100;
                pointSet.width = w - (pointSet.left + w * 17 / 100);
                pointSet.height = h - (pointSet.top + h * 17 / 100);
                break;
            case 18:
                pointSet.left = w * 15 / 100;
                pointSet.top = h * 25 / 100;
                pointSet.width = w - (pointSet.left + w * 15 / 100);
                pointSet.height = h - (pointSet.top + h * 25 / 100);
                break;
            case 19:
                pointSet.left = w * 10 / 100;
                pointSet.top = h * 10 / 100;
                pointSet.width = w - (pointSet.left + w * 10 / 100);
                pointSet.height = h - (pointSet.top + h * 10 / 100);
                break;
            case 20:
                pointSet.left = w * 13 / 100;
                pointSet.top = h * 20 / 100;
                pointSet.width = w - (pointSet.left + w * 13 / 100);
                pointSet.height = h - (pointSet.top + h * 17 / 100);
                break;
            default:
                return null;
        }
        return pointSet;
    }

    /**
     * Reads the window of a frame stored under the app's files folder from its dimen.txt. The four
     * percentages are applied to Utils.width on both axes, for a square render. Without the file
     * it returns the full-screen default. createScaledImage uses it for frames whose path contains
     * the package name.
     */
    private FramePointSet getOfflineFramePoint(HsItem item) {
        String framePath = new File(item.path).getParentFile().getPath()+"/dimen.txt";

        FramePointSet pointSet = new FramePointSet();
        pointSet.left = 0;
        pointSet.top = 0;
        pointSet.width = Utils.width;
        pointSet.height = Utils.height;
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(framePath.replace("file:",""))));
            int[] pos = toIntArray(br.readLine());

            pointSet.left = Utils.width * pos[0] / 100;
            pointSet.top = Utils.width * pos[1] / 100;
            int bottom = Utils.width * pos[3] / 100;
            pointSet.width = Utils.width - (pointSet.left + Utils.width * pos[2] / 100);
            pointSet.height = Utils.width - (pointSet.top + bottom);
            br.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pointSet;
    }

    /**
     * Splits on each single whitespace character and parses each piece. A piece that is not an
     * integer becomes −1, so "5 10 5 20" gives [5, 10, 5, 20], while "5  10" (two spaces) gives
     * [5, −1, 10] because of the empty piece between the spaces.
     */
    public int[] toIntArray(String pos) {
        String[] b = pos.split("\\s");
        int[] a = new int[b.length];
        for (int i = 0; i < b.length; i++) {
            try {
                a[i] = Integer.parseInt(b[i]);
            } catch (NumberFormatException nfe) {
                a[i] = -1;
                nfe.printStackTrace();
            }
        }
        return a;
    }


    /**
     * slide_00000.jpg is left out: it is not one of the arranged slides. The names are sorted,
     * as File.listFiles gives no guaranteed order.
     */
    private void getFileList(String name) {
        // fileList is replaced, not appended to, so each call reflects the folder as it is at that
        // moment.
        fileList = new ArrayList<>();

        File file = new File(name);
        if (file.exists()) {
            File[] files = file.listFiles(new MyFileNameFilter());
            if (files != null) {
                // Arrays.sort on File compares path names as text. The zero padding makes that
                // match numeric order, so slide_00002 comes before slide_00010.
                Arrays.sort(files);
                int len = files.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (!files[i].getName().equals("slide_00000.jpg")) {
                            fileList.add(files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Scales to the given size first, then rotates by rotation degrees. createBitmap with the
     * matrix returns a bitmap sized to the rotated bounds, so a 100×50 sticker rotated 90 degrees
     * comes back 50×100.
     */
    public Bitmap scaleAndRotate(Bitmap bitmap, int rotation, int newWidth, int newHeight) {
        Bitmap bitmapDup = null;

        Matrix mtx = new Matrix();
        mtx.postRotate(rotation);
        bitmapDup = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        bitmapDup = Bitmap.createBitmap(bitmapDup, 0, 0,
                bitmapDup.getWidth(), bitmapDup.getHeight(), mtx,
                true);


        return bitmapDup;
    }

    /**
     * Composes one output slide on a square canvas that is screenwidth pixels on each side. The
     * background is black or white per the stored preference. The photo in Utils.bitmap, filtered
     * in place when isFilter is true, is drawn centered or stretched into the frame window. The
     * frame overlay is then stretched over the whole canvas, and each sticker is mapped from
     * preview coordinates onto the canvas. The caller stores the returned bitmap back into
     * Utils.bitmap.
     */
    private Bitmap createScaledImage(boolean isFrame, boolean isFilter) {
        FramePointSet dimen;
        int actualWidth = flPreview.getWidth();
        int actualHeight = flPreview.getHeight();
        HsItem item = null;
        Paint paint = new Paint();
        if (PreferenceManager.getBackColor() == Color.BLACK) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(getResources().getColor(R.color.white));
        }

        // Any stored background other than black gives the white resource colour.
        Bitmap bitmap = Bitmap.createBitmap(screenwidth, screenwidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(0F, 0F, screenwidth, screenwidth, paint);
        if (isFrame) {
            item = list.get(Utils.framePostion);
            // Frames stored under getFilesDir() have paths that contain the package name and take
            // their window from dimen.txt. Built-in asset frames use mapFrame's percentage table
            // at the canvas size.
            if (item.path.contains(this.getPackageName())) {
                dimen = getOfflineFramePoint(item);
            } else {
                dimen = mapFrame(screenwidth, screenwidth);
            }
        } else {
            dimen = null;
        }

        if (isFilter && isFrame) {
            // The filtered bitmap replaces Utils.bitmap, so the drawing below uses the filtered
            // picture.
            mGpuImage.setFilter(fList.get(Utils.filterIndex));
            mGpuImage.setImage(Utils.bitmap);
            Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();

            if (dimen == null) {
                Bitmap b = BitmapCompression.getResizedBitmap(Utils.bitmap);
                // Centering: with a 1080 canvas and a 1080×720 bitmap, the top-left corner is (540
                // − 540, 540 − 360) = (0, 180).
                canvas.drawBitmap(b, canvas.getWidth() / 2 - b.getWidth() / 2, canvas.getHeight() / 2 - b.getHeight() / 2, null);
            } else {
                // The photo is stretched to exactly the window size, without keeping its aspect
                // ratio.
                canvas.drawBitmap(Bitmap.createScaledBitmap(Utils.bitmap, dimen.width, dimen.height, false), dimen.left, dimen.top, null);
            }
            try {
                // The overlay is drawn after the photo so it covers the photo's edges. It is
                // decoded at a Utils.width square and stretched to the canvas.
                canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromAssets(mContext,
                        item.path.replace("assets://", ""), Utils.width, Utils.width),
                        screenwidth, screenwidth, false), 0, 0, null);
            } catch (IOException e) {
                canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromLocal(mContext,
                        item.path.replace("thumb","frame").replace("file://", ""), Utils.width,Utils.width),
                        screenwidth, screenwidth, false), 0, 0, null);
                e.printStackTrace();
            }

            for (StickerData videoStickerData : Utils.clgstickerviewsList)
            {
                StickerTouchSingleFingerView singleFingerView = videoStickerData.singlefview;

                int width = singleFingerView.getImageWidth();
                int height = singleFingerView.getImageHeight();

                // The sticker's preview position and size are scaled by screenwidth over the
                // preview's width (for x) and height (for y). On a 540×540 preview with a 1080
                // canvas, a sticker at (100, 50) sized 80×40 lands at (200, 100) sized 160×80.
                int xt = (int) (singleFingerView.getImageX() * screenwidth) / actualWidth;
                int yt = (int) (singleFingerView.getImageY() * screenwidth) / actualHeight;
                int widtht = (width * screenwidth) / actualWidth;
                int heightt = (height * screenwidth) / actualHeight;

                // The view's rotation in degrees is applied to the sticker bitmap, since the
                // canvas draws it without any transform.
                int rotation = (int) singleFingerView.getRotation();

                BitmapDrawable bitmapDrawable = (BitmapDrawable) videoStickerData.singlefview.getBitmapDrawable();

                if (bitmapDrawable.getBitmap() != null) {

                    Bitmap stickerImage = scaleAndRotate(bitmapDrawable.getBitmap(), rotation, widtht, heightt);
                    canvas.drawBitmap(stickerImage, xt, yt, null);
                }
            }
        } else {
            // Filter without a frame: the filtered photo is centered and the stickers are drawn
            // over it.
            if (isFilter) {
                mGpuImage.setFilter(fList.get(Utils.filterIndex));
                mGpuImage.setImage(Utils.bitmap);
                Utils.bitmap = mGpuImage.getBitmapWithFilterApplied();
                Bitmap b = BitmapCompression.getResizedBitmap(Utils.bitmap);
                canvas.drawBitmap(b, canvas.getWidth() / 2 - b.getWidth() / 2, canvas.getHeight() / 2 - b.getHeight() / 2, null);

                for (StickerData videoStickerData : Utils.clgstickerviewsList)
                {
                    StickerTouchSingleFingerView singleFingerView = videoStickerData.singlefview;

                    int width = singleFingerView.getImageWidth();
                    int height = singleFingerView.getImageHeight();

                    int xt = (int) (singleFingerView.getImageX() * screenwidth) / actualWidth;
                    int yt = (int) (singleFingerView.getImageY() * screenwidth) / actualHeight;
                    int widtht = (width * screenwidth) / actualWidth;
                    int heightt = (height * screenwidth) / actualHeight;

                    int rotation = (int) singleFingerView.getRotation();

                    BitmapDrawable bitmapDrawable = (BitmapDrawable) videoStickerData.singlefview.getBitmapDrawable();

                    if (bitmapDrawable.getBitmap() != null) {

                        Bitmap stickerImage = scaleAndRotate(bitmapDrawable.getBitmap(), rotation, widtht, heightt);
                        canvas.drawBitmap(stickerImage, xt, yt, null);
                    }
                }
            } else if (isFrame) {
                // Frame without a filter: the same placement as the combined branch, using the
                // unfiltered photo.
                if (dimen == null) {
                    Bitmap b = BitmapCompression.getResizedBitmap(Utils.bitmap);
                    canvas.drawBitmap(b, canvas.getWidth() / 2 - b.getWidth() / 2, canvas.getHeight() / 2 - b.getHeight() / 2, null);
                } else {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(Utils.bitmap, dimen.width, dimen.height, false), dimen.left, dimen.top, null);
                }
                try {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromAssets(mContext,
                            item.path.replace("assets://", ""), Utils.width, Utils.width),
                            screenwidth, screenwidth, false), 0, 0, null);
                } catch (IOException e) {
                    canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapCompression.decodeSampledBitmapFromLocal(mContext,
                            item.path.replace("thumb","frame").replace("file://", ""), Utils.width,Utils.width),
                            screenwidth, screenwidth, false), 0, 0, null);
                    e.printStackTrace();
                }
                for (StickerData videoStickerData : Utils.clgstickerviewsList)
                {
                    StickerTouchSingleFingerView singleFingerView = videoStickerData.singlefview;

                    int width = singleFingerView.getImageWidth();
                    int height = singleFingerView.getImageHeight();

                    int xt = (int) (singleFingerView.getImageX() * screenwidth) / actualWidth;
                    int yt = (int) (singleFingerView.getImageY() * screenwidth) / actualHeight;
                    int widtht = (width * screenwidth) / actualWidth;
                    int heightt = (height * screenwidth) / actualHeight;

                    int rotation = (int) singleFingerView.getRotation();

                    BitmapDrawable bitmapDrawable = (BitmapDrawable) videoStickerData.singlefview.getBitmapDrawable();

                    if (bitmapDrawable.getBitmap() != null) {

                        Bitmap stickerImage = scaleAndRotate(bitmapDrawable.getBitmap(), rotation, widtht, heightt);
                        canvas.drawBitmap(stickerImage, xt, yt, null);
                    }
                }
            } else {
                // Neither choice is made: the photo is centered on the background and the stickers
                // are drawn over it.
                Bitmap b = BitmapCompression.getResizedBitmap(Utils.bitmap);
                canvas.drawBitmap(b, canvas.getWidth() / 2 - b.getWidth() / 2, canvas.getHeight() / 2 - b.getHeight() / 2, null);
                for (StickerData videoStickerData : Utils.clgstickerviewsList)
                {
                    StickerTouchSingleFingerView singleFingerView = videoStickerData.singlefview;

                    int width = singleFingerView.getImageWidth();
                    int height = singleFingerView.getImageHeight();

                    int xt = (int) (singleFingerView.getImageX() * screenwidth) / actualWidth;
                    int yt = (int) (singleFingerView.getImageY() * screenwidth) / actualHeight;
                    int widtht = (width * screenwidth) / actualWidth;
                    int heightt = (height * screenwidth) / actualHeight;

                    int rotation = (int) singleFingerView.getRotation();

                    BitmapDrawable bitmapDrawable = (BitmapDrawable) videoStickerData.singlefview.getBitmapDrawable();

                    if (bitmapDrawable.getBitmap() != null) {

                        Bitmap stickerImage = scaleAndRotate(bitmapDrawable.getBitmap(), rotation, widtht, heightt);
                        canvas.drawBitmap(stickerImage, xt, yt, null);
                    }
                }
            }
        }

        return bitmap;

    }

    /**
     * Writes Utils.bitmap as a quality-100 JPEG named slide_ plus the five-digit index, for
     * example index 3 gives slide_00003.jpg. The folder is the temp folder when isTemp is true,
     * otherwise the app folder. Nothing is written unless the temp folder already exists.
     * Locale.US keeps the digits ASCII, so ffmpeg's slide_%05d pattern matches.
     */
    private void saveImage(int index, boolean isTemp) {
        File folder;
        folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name) + "/temp");
        if (folder.exists()) {
            try {
                String path;
                if (isTemp) {
                    path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp";
                } else {
                    path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name);
                }

                folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdir();
                }

                FileOutputStream output = new FileOutputStream(new File(path, "slide_" + String.format(Locale.US, "%05d", index) + ".jpg"));

                try {
                    Utils.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

                    output.flush();

                    output.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every .jpg and .png in the temp folder but leaves the folder itself in place.
     */
    private void removeFrameImage() {
        File folder;
        folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name) + "/temp");
        if (folder.exists()) {

            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Formats milliseconds as minutes:seconds, with the minutes not wrapping at an hour. For
     * example 125000 ms gives 2 min and 125 − 120 = 5 s, shown as "02:05", and 3723000 ms gives
     * "62:03". android.net.ParseException is unchecked, so callers may skip the catch, as
     * onStopTrackingTouch does.
     */
    public static String formatTimeUnit(long millis) throws ParseException {

        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Pausing when a drag begins keeps the player from moving while the thumb is dragged.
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
        // The player is moved to the released position in ms, and the label shows it as mm:ss.
        startMusicProgress = seekBar.getProgress();
        mp.seekTo(startMusicProgress);
        tvStartVideo2.setText(formatTimeUnit(startMusicProgress));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Preview bitmaps load only when none are held. runOnUiThread runs at once when called on
        // the UI thread. The filter, frame and audio choices are cleared only then, when the
        // slides load afresh, not on a return from the music picker, whose result
        // onActivityResult takes before this.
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

    /**
     * Releases what this screen holds: the player, the timer, the shared Utils.bitmap (a static,
     * so it would otherwise outlive the screen) and the preview list. Once recycled, Utils.bitmap
     * cannot be drawn again, so any later user has to decode a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
        }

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
        System.gc();
    }


    /**
     * Power-of-two decode factor that starts at 2, so even an image smaller than the request
     * decodes at half size. Example: a 4000×3000 image with a 1080×1920 request has the halves
     * 2000×1500. 1500 / 2 = 750 is not above 1920, so the loop never runs and the result is 2.
     */
    private static int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Display size read just before decoding or rendering. screenwidth is the side of every
     * rendered slide and the width used by the preview decode.
     */
    int screenheight, screenwidth;

    /**
     * Decodes each slide except slide_00000 for the preview, in name order. A bounds-only pass
     * gives the size, calculateInSampleSize picks the factor, and the second pass decodes at that
     * reduced size. It runs on the UI thread, posted from onResume.
     */
    private void getSelectionListtoDisplay() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;
        File folder;

        String path = Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name) + "/temp";
        if (slideBitmaps != null && slideBitmaps.size() > 0) {
            slideBitmaps.clear();
        }
        folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles(new MyFileNameFilter());
            if (files != null) {
                Arrays.sort(files);
                int len = files.length;
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Index 0 is not one of the arranged slides.
                        if (!files[i].getName().equals("slide_00000.jpg")) {
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(files[i].getAbsolutePath(), options);
                            // Calculate inSampleSize
                            options.inSampleSize = calculateInSampleSize(options,
                                    screenwidth, screenheight);
                            // Bounds mode must be turned off, or the second decode would again
                            // return no pixels.
                            options.inJustDecodeBounds = false;
                            slideBitmaps.add(BitmapFactory.decodeFile(files[i].getAbsolutePath(),
                                    options));
                        }
                    }


                }
            }
        }


    }

    /**
     * seekaddval is the show time added on each 100 ms tick, and seekindex is the elapsed show
     * time in ms. Both drive sbVideo during the preview.
     */
    int seekaddval, seekindex = 0;

    /**
     * Shows one slide, then chains the next from the animation's end callback. If imageIndex
     * differs from lastImageIndex, slide imageIndex is shown; otherwise slide imageIndex + 1 is
     * shown and the chain stops. With three slides and lastImageIndex −1, a call with 0 shows 0, 1
     * and then 2, and the end of slide 2 pauses the music and returns the preview to slide 0. A
     * call with −1 instead shows slide 0 and stops.
     */
    private void animate(final ImageView imageView, final int imageIndex, final boolean forever) {
        // An empty seconds value falls back to 2, so the parse below does not fail on an empty
        // string.
        if (usersec.equals("")) {
            usersec = "2";
        }
        // usersec is parsed as a float, so "4" gives a hold of 4000 ms.
        int displayTime = (int) (Float.parseFloat(usersec) * 1000);
        imageView.setVisibility(View.INVISIBLE);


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

        // The fade-in lasts 0 ms, so the slide appears at once. The fade-out starts after
        // displayTime and lasts 1 ms, so each slide holds for the chosen seconds and then cuts to
        // the next.
        AlphaAnimation fadein = new AlphaAnimation(0f, 1.0f);
        fadein.setInterpolator(new DecelerateInterpolator());
        fadein.setDuration(0);

        AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0f);
        fadeout.setInterpolator(new AccelerateInterpolator());
        fadeout.setStartOffset(displayTime);
        fadeout.setDuration(1);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadein);
        animation.addAnimation(fadeout);
        animation.setRepeatCount(1);

        imageView.setAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Equal indices come from a reset or stop call. The view is left on slide
                // lastImageIndex + 1, and no next call is made, which ends the chain.
                if (lastImageIndex == imageIndex) {
                    slide_0.setVisibility(View.VISIBLE);
                    if (isBackFromMusic) {
                        lastImageIndex = -1;
                    }
                    if (slideBitmaps.size() <= 0)
                        return;

                    // Utils.filterIndex −1 shows the stored bitmap. Any other value runs it
                    // through that fList filter first, so the preview matches what the render will
                    // produce.
                    if (Utils.filterIndex == -1) {
                        slide_0.setImageBitmap(slideBitmaps.get(lastImageIndex + 1));
                    } else {
                        mGpuImage.setFilter(fList.get(Utils.filterIndex));
                        mGpuImage.setImage(slideBitmaps.get(lastImageIndex + 1));
                        slide_0.setImageBitmap(mGpuImage.getBitmapWithFilterApplied());
                    }

                } else {
                    // More slides remain, so lastImageIndex records the one just shown and the
                    // next index is animated.
                    if (slideBitmaps.size() - 1 > imageIndex) {
                        lastImageIndex = imageIndex;
                        animate(imageView, imageIndex + 1, forever);
                    } else {
                        // forever restarts from slide 0. Every call in this file passes false, so
                        // a show plays once.
                        if (forever) {
                            animate(imageView, 0, forever);
                        }

                        if (mp != null) {
                            mp.pause();
                            // The music goes back to the music bar's position, so the next play
                            // starts from the point the user chose.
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

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });

    }




    private String[] getNames(String dirname) {
        String[] items = null;
        try {
            items = getAssets().list(dirname);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < items.length; i++) {
            items[i] = dirname + "/" + items[i];
        }
        return items;
    }

    /**
     * Puts every bottom tab button back to its unpressed image. Callers then set the pressed image
     * on their own tab.
     */
    private void resetBottomClick() {
        btnSticker.setBackgroundResource(R.drawable.sticker_unpresed);
        selectmusic.setBackgroundResource(R.drawable.music_unpresed);
        btnFilter.setBackgroundResource(R.drawable.sticker_unpresed);
        btnFrame.setBackgroundResource(R.drawable.frame_unpresed);
        btnSecond.setBackgroundResource(R.drawable.time_unpresed);
    }


    /**
     * Deletes .jpg files in the app folder and in the temp folder, then deletes the temp folder.
     * File.delete removes a folder only when it is empty, so the folder stays if other files
     * remain in it.
     */
    private void removeMusicMedia() {
        File folder;
        folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name));
        if (folder.exists()) {

            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jpg")) {
                        file.delete();
                    }
                }
            }
        }

        folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name) + "/temp");
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".jpg")) {
                        f.delete();
                    }
                }
            }
        }

        if (folder.exists()) {
            folder.delete();
        }
    }

    /**
     * Deletes files in the app folder whose names start with "tempmusic".
     */
    private void removeOnlyMusic() {
        File folder;
        folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name));
        if (folder.exists()) {

            File[] files = folder.listFiles();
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
     * Deletes files in the temp folder whose names start with the given prefix.
     */
    private void deleteCoverImage(String name) {
        File folder;
        folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name) + "/temp");
        if (folder.exists()) {

            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(name)) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Deletes every file in the temp folder and then the folder, telling the media scanner about
     * each deleted path. From API 19 the scan-file broadcast is used for each file; older versions
     * get a MEDIA_MOUNTED broadcast for the path.
     */
    private void deleteTempFile() {
        File folder;
        folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + this.getResources().getString(R.string.app_name) + "/temp");
        if (folder.exists()) {

            File[] files = folder.listFiles();

            if (files != null) {
                for (File f : files) {
                    f.delete();
                    if (Build.VERSION.SDK_INT >= 19) {
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);
                    } else {
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                Uri.parse("file://" + f.getAbsolutePath())));
                    }

                }
            }
            folder.delete();
        }

    }


    /**
     * Builds fList in the same order as thumbName, so filterIndex 0 is the first filter and its
     * thumb label is "1977". thumbIndex is reset so the next set of filter thumbs is labelled from
     * the start.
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
     * Converts seconds to frames as seconds × sample rate ÷ samples per frame, rounded to the
     * nearest integer. For example 2 s at 44100 with 1152 per frame gives 76.56, and adding 0.5
     * and truncating yields 77.
     */
    public int secondsToFrames(double seconds) {
        return (int) (seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    /**
     * When the track list panel is showing, Back slides it out instead of leaving the screen;
     * outListener hides it when the animation ends.
     */
    @Override
    public void onBackPressed() {
        if (flRec.getVisibility() == View.VISIBLE) {
            selectmusic.setBackgroundResource(R.drawable.music_unpresed);
            musicBottom.setVisibility(View.INVISIBLE);
            recyclerView.startAnimation(slide_out);
            return;
        }
        super.onBackPressed();
    }

    int seekt = 0;
    // keeps the music seek bar and time label in sync while the track plays
    Runnable seekrunnable = new Runnable() {
        // Runs on handler every 500 ms while the track plays. It stops when the position equals
        // duration, resetting the label. With no player it shows the full duration and stops.
        @Override
        public void run() {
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
     * startMusicProgress is the last released position from the activity's own seek callbacks.
     * seekTime is the music bar position in ms, where tab handlers rewind the player.
     */
    int startMusicProgress = 0;
    int seekTime = 0;

    /**
     * Back is ignored while a video is being built, so the screen stays until runnable or
     * runnableForError finishes it.
     */
    View.OnClickListener onclickbtnback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isProcessing)
                VideoMakerMain.this.onBackPressed();
        }
    };

    /**
     * The player is stopped, released and dropped. onActivityResult creates a new one for the next
     * track.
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
     * Hides the track list panel only after its slide-out animation has finished, so the animation
     * is visible.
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


    // for Ads
    private AdView mAdView;

    /**
     * Sets up the shared ImageLoader with two option sets. optsFull decodes unscaled ARGB_8888
     * with a loading image and is used for available frames; optsThumb decodes scaled exactly, in
     * ARGB_4444, and is the default for remote thumbs. Both cache on disk, and a weak memory cache
     * lets bitmaps be reclaimed.
     */
    private void initImageLoader() {
        optsFull = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .showImageOnLoading(R.drawable.loading)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();

        optsThumb = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_4444).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).defaultDisplayImageOptions(optsThumb)
                .memoryCache(new WeakMemoryCache())
                .build();

        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onDownloadStarted(String framePath) {

    }

    /**
     * DownloadData reports the downloaded folder here, and setOfflineFrame(String) then marks the
     * entry available and applies it.
     */
    @Override
    public void onDownloadCompleted(String framePath) {
        setOfflineFrame(framePath);
    }

    @Override
    public void onDownloadInterrupted() {
        Toast.makeText(this, "Download interrupted..", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void isInternetAvailable(boolean available) {

    }

    @Override
    public void isInternetNotAvailable() {

    }

    /**
     * Receives remote frame folder names from PrefetchData. A name is added when list already has
     * entries and none of them has a parent folder of that name; for example a local
     * ".../VideoFrame/abc/frame.png" blocks the remote "abc". add is set only inside the inner
     * loop, so with an empty list nothing is added. Each new entry gets a thumbnail tagged with
     * its position x, so list, ivThumbEffect and hsViewsList stay aligned.
     */
    @Override
    public void onlistLoaded(String[] names) {
        int x = list.size();
        boolean add = false;
        for (String name : names){
            if(!framesHsTask.isCancelled()) {
                for (HsItem item : list) {
                    String s = new File(item.path).getParentFile().getName();
                    if (s.equals(name)) {
                        add = false;
                        break;
                    }
                    add = true;
                }
                if (add) {
                    // The remote entry points at that folder's thumb.png and is marked
                    // unavailable, so tapping it starts a download.
                    list.add(new HsItem("http://frames.example/frames/"+name+"/thumb.png", false));
                    LinearLayout ll = new LinearLayout(getApplicationContext());
                    ll.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    ll.setGravity(Gravity.CENTER);
                    int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                    int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                    ll.setPadding(paddingLeft, padding, paddingLeft, padding);

                    View layout = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                    LinearLayout innerLl = (LinearLayout) layout.findViewById(R.id.llThumb);
                    ImageView iv = (ImageView) layout.findViewById(R.id.ivThumb);
                    TextView tv = (TextView) layout.findViewById(R.id.tvEffectName);
                    tv.setText("");
                    tv.setLayoutParams(new LinearLayout.LayoutParams(1, 1));

                    // x started at the list size before this call, so the entry at x is the one
                    // just appended.
                    HsItem item = list.get(x);
                    if(item.isAvailable)
                        imageLoader.displayImage(item.path, iv, optsFull);
                    else
                        imageLoader.displayImage(item.path, iv, optsThumb);

                    innerLl.setTag(x);
                    innerLl.setOnClickListener(onclickFrameApply);
                    ivThumbEffect.add(innerLl);
                    ll.addView(layout);
                    llFrameList.addView(ll);
                    hsViewsList.add((FrameLayout) iv.getParent());
                    x++;
                }
            }
        }
    }

    /**
     * Builds the frame strip. onPreExecute empties list and the thumb views on the UI thread.
     * doInBackground adds the asset frames, then every folder under getFilesDir()/VideoFrame,
     * applies an online frame if one was passed in, starts the remote name fetch, and posts one
     * thumbnail-building runnable per entry to the UI thread.
     */
    private class addFrameThumbToHs extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            addEffectThumbsAsync = false;
            ivThumbEffect = new ArrayList<LinearLayout>();
            list.clear();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            names = getNames("frame");

            // Asset frames come first, so positions 0 to names.length − 1 are the built-in frames
            // that mapFrame's table covers.
            for (String n : names){
                list.add(new HsItem("assets://"+n,true));
            }

            File dir = new File(getFilesDir() + "/VideoFrame");
            if(!dir.exists()) dir.mkdirs();
            int i = 0;
            // Each folder in VideoFrame is one downloaded frame, referenced by its frame.png. The
            // folder is created first, so listFiles has a directory to read.
            for (File f : dir.listFiles()){
                if(Utils.isFromOnlineFrame && f.getAbsolutePath().equals(Utils.onlineFramePath)){
                    // The online frame's position is the asset count plus its folder index; with
                    // 20 assets the second folder is position 21. selectedFrame is set too, so
                    // setOfflineFrame() below and the highlight further down use it.
                    Utils.framePostion = names.length + i;
                    selectedFrame = names.length + i;
                }
                list.add(new HsItem("file://"+f.getAbsolutePath() + "/frame.png",true));
                i++;
            }

            if(Utils.isFromOnlineFrame){
                // setOfflineFrame() posts its view changes to the UI thread, because this runs in
                // the background. The flag is then cleared so the frame is applied only once.
                setOfflineFrame();
                Utils.isFromOnlineFrame = false;
            }

            // PrefetchData delivers the remote names to onlistLoaded, which appends them after the
            // local entries.
            new PrefetchData(VideoMakerMain.this, "frames").execute();

            int length = list.size();
            for (int j = 0; j < length; j++) {
                // Cancellation is checked for each entry, so leaving for the filter tab stops
                // further thumbs from being posted.
                if(!framesHsTask.isCancelled()) {
                    final int x = j;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout ll = new LinearLayout(getApplicationContext());
                            ll.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                            ll.setGravity(Gravity.CENTER);
                            int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                            int paddingLeft = (int) getResources().getDimension(
                                    R.dimen.effect_thumb_paddingleft);
                            ll.setPadding(paddingLeft, padding, paddingLeft, padding);

                            View layout = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                            LinearLayout innerLl = (LinearLayout) layout.findViewById(R.id.llThumb);
                            ImageView iv = (ImageView) layout.findViewById(R.id.ivThumb);
                            TextView tv = (TextView) layout.findViewById(R.id.tvEffectName);
                            tv.setText("");
                            tv.setLayoutParams(new LinearLayout.LayoutParams(1, 1));


                            imageLoader.displayImage(list.get(x).path, iv, optsThumb);

                            innerLl.setTag(x);
                            innerLl.setOnClickListener(onclickFrameApply);
                            ivThumbEffect.add(innerLl);
                            ll.addView(layout);
                            llFrameList.addView(ll);
                            hsViewsList
                                    .add((FrameLayout) iv.getParent());
                            // The entry matching selectedFrame shows the selected border as it is
                            // added.
                            if (x == selectedFrame) {
                                ((FrameLayout) iv.getParent())
                                        .setBackgroundResource(R.drawable.selectframe);
                            }
                        }
                    });
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean s) {

        }

    }

    /**
     * Builds the filter strip. onPreExecute adds the Default thumb with tag 0. doInBackground
     * makes a 100×100 thumbnail of a drawable and asks GPUImage to apply every filter in fList,
     * and each filtered result is delivered to response(), which appends one thumb.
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
            Bitmap bitmap = ThumbnailUtils
                    .extractThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.flower_img1), 100, 100);

            GPUImage.getBitmapForMultipleFilters(bitmap, fList, VideoMakerMain.this);

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            // thumbIndex goes back to 0 so a later rebuild labels its thumbs from the first name
            // again.
            thumbIndex = 0;

        }

    }

    /**
     * Adds the unfiltered Default thumb first in the filter strip, with tag 0 and the selected
     * border. onclickFilterApply maps it to filterIndex −1.
     */
    public void addDefaultThumb() {
        LinearLayout ll = new LinearLayout(getApplicationContext());
        ll.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ll.setGravity(Gravity.CENTER);
        int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
        int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
        ll.setPadding(paddingLeft, padding, paddingLeft, padding);

        View layout = getLayoutInflater().inflate(R.layout.lay_thumb, null);
        LinearLayout innerLl = (LinearLayout) layout.findViewById(R.id.llThumb);
        ImageView iv = (ImageView) layout.findViewById(R.id.ivThumb);
        TextView tv = (TextView) layout.findViewById(R.id.tvEffectName);

        Bitmap scaleBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.flower_img1);

        iv.setImageBitmap(ThumbnailUtils.extractThumbnail(scaleBmp, 100, 100));
        String name = "Default";
        tv.setText(name);

        innerLl.setTag(0);
        innerLl.setOnClickListener(onclickFilterApply);
        ivFilterEffect.add(innerLl);
        ll.addView(layout);
        hsViewsFilterList.add((FrameLayout) iv.getParent());
        llHsList.addView(ll);
        ((FrameLayout) iv.getParent()).setBackgroundResource(R.drawable.selectframe);

    }

    /**
     * Turns each filtered bitmap from GPUImage into the next filter thumb on the UI thread.
     * thumbIndex picks the label and is then incremented, so the thumbs get tags 1 to 14 after
     * Default's 0. For example the first result is labelled "1977" and tagged 1, matching
     * onclickFilterApply's mapping to fList index 0.
     */
    @Override
    public void response(final Bitmap item) {
        if (addEffectThumbsAsync) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayout ll = new LinearLayout(getApplicationContext());
                    ll.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    ll.setGravity(Gravity.CENTER);
                    int padding = (int) getResources().getDimension(R.dimen.effect_thumb_padding);
                    int paddingLeft = (int) getResources().getDimension(R.dimen.effect_thumb_paddingleft);
                    ll.setPadding(paddingLeft, padding, paddingLeft, padding);

                    View layout = getLayoutInflater().inflate(R.layout.lay_thumb, null);
                    LinearLayout innerLl = (LinearLayout) layout.findViewById(R.id.llThumb);
                    ImageView iv = (ImageView) layout.findViewById(R.id.ivThumb);

                    iv.setImageBitmap(item);
                    String name = thumbName[thumbIndex];
                    TextView tv = (TextView) layout.findViewById(R.id.tvEffectName);
                    tv.setText(name);
                    thumbIndex++;

                    innerLl.setTag(thumbIndex);
                    innerLl.setOnClickListener(onclickFilterApply);
                    // Checked again on the UI thread, because addFrameThumbToHs may have cleared
                    // the flag between the post and this run.
                    if (addEffectThumbsAsync) {
                        ivFilterEffect.add(innerLl);
                        ll.addView(layout);
                        hsViewsFilterList.add((FrameLayout) iv.getParent());
                        llHsList.addView(ll);
                        if (thumbIndex == selectedFilter) {
                            ((FrameLayout) iv.getParent()).setBackgroundResource(R.drawable.selectframe);
                        }
                    }
                }
            });
        }

    }


    /**
     * Renders every slide in the background before encoding. Each source is decoded near screen
     * size and composed by createScaledImage with the frame and filter choices. It is then saved
     * back into the temp folder under the next consecutive number. onPostExecute starts
     * ProcessVideo only after all slides are written.
     */
    class ProcessImage extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            getFileList(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp");

            int s = fileList.size();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileList.get(0), options);

            // Calculate inSampleSize
            options.inSampleSize = BitmapCompression.calculateInSampleSize(options,
                    screenwidth, screenwidth);


            // BitmapCompression's sample-size helper is used here with a square screenwidth
            // target, not the local calculateInSampleSize.
            options.inJustDecodeBounds = false;
            Utils.bitmap = BitmapFactory.decodeFile(fileList.get(0), options);
            if (Utils.framePostion > -1 && Utils.filterIndex > -1) {

                Utils.bitmap = createScaledImage(true, true);
            } else if (Utils.framePostion > -1) {

                Utils.bitmap = createScaledImage(true, false);
            } else if (Utils.filterIndex > -1) {

                Utils.bitmap = createScaledImage(false, true);
            } else {
                Utils.bitmap = createScaledImage(false, false);
            }

            // No copy of the first picture is written as slide_00000, or the video would show it
            // twice. ffmpeg reads the slide_%05d pattern as consecutive numbers starting near 0
            // and stops at the first missing number, so the run must have no gaps.


            // Output index is i + 1, the number of the i-th source, so with five sources the
            // folder holds slide_00001 to slide_00005. The names reuse the source naming, so when
            // fileList is in name order each file is replaced by its processed version only after
            // it has been read.
            for (int i = 0; i < s; i++) {

                BitmapFactory.Options options1 = new BitmapFactory.Options();
                options1.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileList.get(i), options1);

                // Calculate inSampleSize
                options1.inSampleSize = BitmapCompression.calculateInSampleSize(options1,
                        screenwidth, screenwidth);
                options1.inJustDecodeBounds = false;
                Utils.bitmap = BitmapFactory.decodeFile(fileList.get(i), options1);

                // The composition mode follows the two choices; for example framePostion 3 with
                // filterIndex −1 calls createScaledImage(true, false).
                if (Utils.framePostion > -1 && Utils.filterIndex > -1) {

                    Utils.bitmap = createScaledImage(true, true);
                } else if (Utils.framePostion > -1) {

                    Utils.bitmap = createScaledImage(true, false);
                } else if (Utils.filterIndex > -1) {

                    Utils.bitmap = createScaledImage(false, true);
                } else {
                    Utils.bitmap = createScaledImage(false, false);
                }

                // The file written is the processed version of slide number i + 1, which ffmpeg's
                // slide_%05d pattern reads in order.
                saveImage(i + 1, true);
            }
            // A slide deleted on the arrange screen frees its number, so the last sources stay
            // behind the renumbered slides, where ffmpeg's pattern would take them as more.
            for (int i = s + 1; new File(new File(fileList.get(0)).getParent(), String.format(Locale.US, "slide_%05d.jpg", i)).delete(); i++) {
            }


            return null;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            // Runs on the UI thread after every slide is saved, so the encode never starts on a
            // half-written folder.
            new ProcessVideo().execute();
        }

    }

    /**
     * Builds the ffmpeg command and starts it. The output goes into the app folder as video_
     * followed by the current time and .mp4. The two branches of the outer test build the same
     * commands, and whether music is included depends only on the stored music flag.
     */
    public class ProcessVideo extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            // isProcessing is set again here, so Back stays blocked until execFFmpegBinary's
            // callbacks clear it.
            isProcessing = true;
        }

        @Override
        @SuppressLint({"SdCardPath"})
        protected Void doInBackground(Void... items) {

            // The time stamp has day, month, year, hour, minute and second joined by underscores,
            // so two videos made in different seconds get different names.
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            Date date = Calendar.getInstance().getTime();
            String tempPath;
            if (Utils.filterIndex > -1 || Utils.framePostion > -1) {
                tempPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp";
                videoname = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/video_" + sdf.format(date) + ".mp4";
                if (PreferenceManager.getisMusic()) {
                    // The arguments are joined with "&" and split on it before running, so no path
                    // in here (temp folder, music file, output name) may contain "&". "-r
                    // 1/usersec" reads the slides at one picture per usersec seconds, so "4" gives
                    // 0.25 fps and each slide stays 4 s on screen. The output "-r 2" repeats
                    // frames to reach 2 fps. "-ss" applies to the music input that follows it and
                    // skips startTime seconds into the track. The two "-map" options take video
                    // from the slides and audio from the track. "-t" cuts the result to slideSeconds ×
                    // Utils.myUri.size() seconds, e.g. 4 × 10 = 40 s, so a longer track does not
                    // stretch the video. usersec must be a plain number, or "1/usersec" is not a
                    // valid rate.
                    cmd = "-y" + "&-r&1/" + usersec + "&-i&" + tempPath + "/slide_%05d.jpg" + "&-ss&" + startTime + "&-i&" + musicFile + "&-map&0:0" + "&-map&1:0" + "&-vcodec&libx264" + "&-acodec&aac" + "&-r&2" + "&-t&" + (slideSeconds * Utils.myUri.size()) + "&-strict&experimental" + "&" + videoname;
                } else {
                    // Without music, the command has no -ss, -map, audio codec or -t. The length
                    // follows from the number of slides times usersec seconds, output at 2 frames
                    // per second.
                    cmd = "-y" + "&-r&1/" + usersec + "&-i&" + tempPath + "/slide_%05d.jpg" + "&-vcodec&libx264" + "&-r&2" + "&" + videoname;
                }
                if (cmd.split("&").length == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(VideoMakerMain.this.getApplicationContext(), "Command Empty", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    execFFmpegBinary(cmd.split("&"));
                }
            } else {
                tempPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/temp";
                videoname = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/video_" + sdf.format(date) + ".mp4";
                if (PreferenceManager.getisMusic()) {
                    cmd = "-y" + "&-r&1/" + usersec + "&-i&" + tempPath + "/slide_%05d.jpg" + "&-ss&" + startTime + "&-i&" + musicFile + "&-map&0:0" + "&-map&1:0" + "&-vcodec&libx264" + "&-acodec&aac" + "&-r&2" + "&-t&" + (slideSeconds * Utils.myUri.size()) + "&-strict&experimental" + "&" + videoname;
                } else {
                    cmd = "-y" + "&-r&1/" + usersec + "&-i&" + tempPath + "/slide_%05d.jpg" + "&-vcodec&libx264" + "&-r&2" + "&" + videoname;
                }

                if (cmd.split("&").length != 0) {
                    execFFmpegBinary(cmd.split("&"));
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(VideoMakerMain.this.getApplicationContext(), "Command Empty", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void voidVal) {

        }
    }
}
