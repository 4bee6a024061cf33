/*
 * Runs the main music-player screen. It keeps one static MediaPlayer, picks a starting song from
 * the shared Global playlist, and either streams the song from a server URL or plays a local file,
 * while the seek bar, the time labels and a scrolling lyric view follow playback. playSong resets
 * the player and calls prepareAsync. onPrepared then starts the audio, records the duration and
 * starts a lyric search on another thread; its result arrives on searchLrcHandler, which starts
 * the progress loop in mUpdateTimeTask. A one-second Timer advances Global.flowerCount, and
 * background rotation, banner reloads, rectangle ads, interstitials and review prompts are keyed
 * to multiples of that counter or to the playback position. alert, showInterstitial and
 * loadAdmobRectView each return early while isFullScreenDisplayed is set, and
 * com.replayer.action.* broadcasts carry song, position and lyric data to other components.
 */
package com.elnolia.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.elnolia.WebServices.Base.WebServiceListener;
import com.elnolia.WebServices.TestWebService;
import com.elnolia.core.Download;
import com.elnolia.core.DownloadFileAsync;
import com.elnolia.core.FlowerBuilder;
import com.elnolia.core.Playlist;
import com.elnolia.core.Song;
import com.elnolia.entity.AndroidPermission;
import com.elnolia.entity.ConfigEntity;
import com.elnolia.entity.MusicLyric;
import com.elnolia.entity.REMusicInfo;
import com.elnolia.lyric.LyricOkView;
import com.elnolia.service.PlayListService;
import com.elnolia.util.IabHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registering this object on mp in initialPlayer routes the player's completion, prepare and
 * buffering callbacks here. The same object also receives seek-bar tracking events, maiApp UI
 * refreshes and the WebServiceListener results of the mp3 caching request.
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener,
        SeekBar.OnSeekBarChangeListener,
        maiApp.UpdateUIIF, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
        WebServiceListener, ComponentCallbacks {
    private static final int RQS_GooglePlayServices = 1;
    private static final String TAG = "PlayerActivity";
    /**
     * The player is static, so it is shared by every instance of this class. initialPlayer
     * releases any earlier player before it creates a new one, and onDestroy releases it.
     */
    private static MediaPlayer mp;
    //region Screen
    protected List<PermissionHelper> mPermissionHelpers = new ArrayList<>();
    protected FlowerBuilder m_FlowerBuilder;
    private ImageView backgroundImageView;
    private ImageView backgroundImageView2;
    RelativeLayout MainLayout;
    private TextView tvAboutUS, tvSupport;
    private TextView tvStatus, tvStatus2;
    private TextView tvDownloadStatus;
    private TextView tvReadme;
    LinearLayout llprogress;
    Button btnDownload;
    private Button btnRemoveAdmobRect;
    /**
     * Whole days since first run, set in onCreate from Helper.getDaysDifference. It decides the
     * support text, the range of the random starting song, whether ads run at launch, the reset of
     * the full-screen guard at song start, and whether the last "more" menu entry is shown.
     */
    int installedDays;
    private Map<String, MusicLyric> musicLyrics;
    private List<MusicLyric> backupLyrics;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    LinearLayout djlayout, wplayout;
    private String[] items;
    /**
     * Background names split from the configured theme on '|', so a theme of "a|b|c" gives three
     * entries. changeBGImage turns an entry into serverURL + "playerbgimages/" + name + ".jpg".
     */
    String[] BGList;
    /**
     * Index of the background currently on screen. changeBGImage records it before it advances
     * Global.BGIndex, and savePhoto uses it to name the saved file.
     */
    int shownBGIndex = 0;
    Global myGlobal = Global.getInstance();


    SharedPreferences preferenceManager;
    DownloadManager downloadManager;
    /**
     * Preference key under which the DownloadManager id is read. A missing key reads as 0, and
     * getDownloadProgress treats 0 as "no download".
     */
    String Download_ID = "DOWNLOAD_ID";
    RelativeLayout admoblayout, baiduLayout, admobRectLayout;
    private LinearLayout admobRectContainer;

    private AdView admobRect;


    /**
     * Flag that the shown code only reads, in an empty branch of Timer_Tick.
     */
    boolean hasGotBalance = false;
    /**
     * UI-level playing flag, kept apart from playerStates. It is set after a manual resume, in
     * onPrepared, and when a lyric arrives. The pause paths and a stop at the free limit clear it.
     * The play button uses it to choose between pausing and resuming.
     */
    boolean isPlaying = false;

    //endregion
    private Utilities utils;
    private ProgressDialog mProgressDialog;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics mFirebaseAnalytics;

    String LOG_TAG = "PlayerActivity";
    int bufferredTimes = 0;

    Helper myHelper;
    maiApp myMai;
    String countryCodeValue = "";

    Timer timer, timerGetProgress;
    /**
     * Counts timer ticks while the app is in the background and nothing is playing. startTimer
     * resets it to 0.
     */
    Integer exitCountDown = 0;

    /**
     * inBackground is set in onPause and cleared in onResume, and background rotation is skipped
     * while it is set. isFullScreenDisplayed is the guard shared by alert, showInterstitial and
     * loadAdmobRectView; the timer, the start of each song and ad callbacks set or clear it.
     */
    boolean inBackground = false, isFullScreenDisplayed = false;
    /**
     * isCachingMp3 is true while a TestWebService caching request is outstanding. onSuccess and
     * onFailed clear it, and cacheMp3 will not start a second request while it is set.
     */
    boolean isDownloading, isGooglePlayConnected, isCachingMp3;

    /**
     * The reference is taken from Global when the object is constructed. A later replacement of
     * Global.configEntity is not seen here.
     */
    ConfigEntity configEntity = myGlobal.configEntity;
    private SeekBar songProgressBar;
    private ImageView btnPlay;
    private ImageView btnNext;
    private ImageView btnPrevious;
    private ImageView btnPlaylist;
    private ImageView btnRepeat, btnSavePhoto;

    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private ImageView btnShowMoreSpinner;
    private REMusicInfo curMusicInfo;
    private int measuredHeight;

    /**
     * Song length in milliseconds from mp.getDuration() in onPrepared. It drives the seek-bar
     * maximum, the total-time label, the lyric count time and the millisecond thresholds in
     * mUpdateTimeTask.
     */
    long totalDuration = 0;
    // Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    /**
     * Index into myGlobal.playlist. playSong, onPrepared, cacheMp3 and loadLrc reset it to 0 when
     * it reaches or passes the playlist size. onCompletion may set it to -1 for one step so that
     * its next-song rule lands on 0.
     */
    private int currentSongIndex = 0;
    private boolean isShuffle = false;
    private boolean isRepeat = false;
    private boolean isPreOrNext = false;
    private PopupWindow window;
    private boolean isFlag = true;
    /**
     * Last playback position in milliseconds, read from mp in mUpdateTimeTask and refreshed again
     * in sendMusicBroadcast for the DESKTOP_CURRENT action.
     */
    private int currentTime = 0;
    private SearchLyricRunnable searchLyricRunnable;
    private MusicLyric curMusicLyric;
    /**
     * Maps audio-focus changes to playback. A transient loss, a duckable loss and a permanent loss
     * while playing all pause through Pause(); a permanent loss also gives focus back. Regaining
     * focus replays the play button's click, which resumes only when isPlaying is false and pauses
     * otherwise.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                btnPlay.performClick();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (isPlaying) {
                    Pause();
                    am.abandonAudioFocus(afChangeListener);
                }
            }
        }
    };

    private static PlayerActivity instance = new PlayerActivity();

    public static synchronized PlayerActivity getInstance() {
        if (instance == null) {
            instance = new PlayerActivity();
        }
        return instance;
    }

    private boolean isDesktopFlag = false;
    /**
     * True when the data source is a file path rather than a stream URL. onSeekComplete then
     * restarts the lyric view, and cacheMp3 skips caching.
     */
    private boolean isLocalMusic = false;
    /**
     * Set after the user drags the seek bar; cleared when the seek completes.
     */
    private boolean isSeekTo = false;
    private boolean updatePos = false;
    /**
     * Counts taps on the ring-tone entry while the song file is still missing. The first two taps
     * show the short wait message and later taps show the longer one: values 0 and 1 give the
     * first message, 2 and above the second.
     */
    private int tapcutCount = 0;
    /**
     * Fetched in onCreate before playSong runs. playSong, the play button and the focus listener
     * all use it to request and abandon audio focus.
     */
    AudioManager am;

    /**
     * mp.pause() is called only in the PLAYING state, because pausing a MediaPlayer that is
     * preparing or idle throws. The flag, lyric stop, PAUSE broadcast, keep-screen-on flag and
     * play icon are updated in every case, so the screen shows paused even if the player was still
     * preparing.
     */
    public void PauseMusic() {
        if (mp != null) {
            if (playerStates == Global.PlayerStates.PLAYING) {
                mp.pause();
            }
        }
        isPlaying = false;
        lyricOkView.stop();
        sendMusicBroadcast("com.replayer.action.MUSIC_PAUSE", currentSongIndex);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        btnPlay.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        stopTimer();

    }

    /**
     * The system delivers one result per request. Every registered helper gets it and checks the
     * request code itself.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        for (PermissionHelper helper : mPermissionHelpers) {
            helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Set when write access to storage is refused. cacheMp3 then skips caching, and the ring-tone
     * menu entry asks for the permission again instead of opening the cutter.
     */
    boolean accesSDCardDenied = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below. The audio manager must exist before playSong asks for focus, and
        // initialPlayer must run before playSong because it creates mp and finds btnPlay,
        // songProgressBar and the labels that playSong and the lyric handler update.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // When storage access is granted, the local song list is synced into Global. If no
        // Playlist.json exists yet and the downloaded playlist string is longer than 20
        // characters, caching of the current song starts and the string is written to
        // Playlist.json.
        PermissionHelper permissionHelper = PermissionHelper.permissionHelper(
                AndroidPermission.WRITE_EXTERNAL_STORAGE, this,
                new PermissionHelper.PermissionAffirmativeCallback() {

                    @Override
                    public void onPermissionConfirmed() {
                        Playlist myList = new Playlist(PlayerActivity.this);
                        myGlobal.LocalPlaylist = myList.syncLocalSongList();
                        if (!Helper.checkFileExists("Playlist.json")) {
                            if (myGlobal.playlistString.length() > 20) {
                                cacheMp3();
                                Helper.writeStringAsFile(myGlobal.playlistString, "Playlist.json");
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        accesSDCardDenied = true;
                    }
                });

        mPermissionHelpers.add(permissionHelper);
        // The lyric desktop service is started before any song plays, so it exists when the first
        // com.replayer.action broadcasts go out.
        startService(new Intent(this, LyricDesktopService.class));
        curMusicInfo = new REMusicInfo();
        myHelper = new Helper(this, this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The empty-list toast only appears when a playlist was actually fetched and had no songs.
        // A fetch that did not happen leaves the screen silent here.
        if (myGlobal.gotPlayList) {
            if (myGlobal.playlist.size() == 0)
                Toast.makeText(getApplicationContext(), getString(R.string.NoMusic), Toast.LENGTH_LONG).show();
        }

        lyricOkView = (LyricOkView) findViewById(R.id.play_small_lyric);
        // Dragging the lyric view scrolls through lyric lines. The drag distance is measured in
        // view heights and getDestPos turns that count into a target time. Only a release more
        // than 100 pixels from the start seeks the player; shorter drags just end touch mode.
        lyricOkView.setOnTouchListener(new View.OnTouchListener() {
            /**
             * OnTouch 事件触发
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartY = event.getY();
                        lyricOkView.setTouch(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A drag from y=500 to y=200 in a view 150 pixels high gives round(300 /
                        // 150) = 2. Dragging downward gives a negative count.
                        int count = Math.round((mTouchStartY - event.getY()) / lyricOkView.getHeight());
                        time = lyricOkView.getDestPos(count);
                        break;
                    case MotionEvent.ACTION_UP:
                        lyricOkView.setTouch(false);
                        if (Math.abs(event.getY() - mTouchStartY) > 100) {
                            mTouchStartY = event.getY();
                            lyricOkView.updateLyricPos(time);
                            // Seeks to the time computed on the last move event, so a release
                            // without a move seeks to the previous drag's target.
                            mp.seekTo((int) time);
                        }
                        // Resetting the start point keeps the next gesture from measuring against
                        // an old press.
                        mTouchStartY = 0.0f;
                        break;
                }
                return true;
            }
        });
        MainLayout = (RelativeLayout) findViewById(R.id.MainLayout);
        backgroundImageView = (ImageView) findViewById(R.id.backgroundImageView);
        backgroundImageView2 = (ImageView) findViewById(R.id.backgroundImageView2);
        tvAboutUS = (TextView) findViewById(R.id.tvAboutUS);
        tvStatus = (TextView) findViewById(R.id.statusText);
        tvStatus2 = (TextView) findViewById(R.id.statusText2);
        tvDownloadStatus = (TextView) findViewById(R.id.tvDownloadStatus);
        tvReadme = (TextView) findViewById(R.id.tvReadme);
        llprogress = (LinearLayout) findViewById(R.id.llprogress);
        btnDownload = (Button) findViewById(R.id.btnDownload);
        admoblayout = (RelativeLayout) findViewById(R.id.AdmobBanner);
        baiduLayout = (RelativeLayout) findViewById(R.id.Baidubanner);
        admobRectLayout = (RelativeLayout) findViewById(R.id.admobRectLayout);
        admobRectContainer = (LinearLayout) findViewById(R.id.admobRectContainer);
        admobRectLayout.setVisibility(View.GONE);
        Button btnRemoveAds = (Button) findViewById(R.id.btnRemoveAds);
        // Hides the support text and the banner layout and drops the banner reference. Timer_Tick
        // rebuilds a banner every 90 ticks whenever adView is null, so the banner can come back
        // later.
        btnRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvSupport.setVisibility(View.GONE);
                admoblayout.setVisibility(View.GONE);
                adView = null;
            }
        });
        tvSupport = (TextView) findViewById(R.id.txtViewSupport);
        // If the package file exists, the readme is hidden. A size other than the constant in the
        // check shows the downloading status with a cancel label, and the matching size hides the
        // download button.
        if (Helper.checkPackageExists()) {
            tvReadme.setVisibility(View.GONE);
            long packageSize = Helper.getPackageSize();
            if (packageSize != 40333260L) {
                tvStatus.setText(R.string.text_isdownloading);
                btnDownload.setText(R.string.text_button_cancelDownload);
            } else {
                btnDownload.setVisibility(View.GONE);
            }
        }
        // The button is hidden here whatever the check above found, so only the status text set by
        // that check stays on screen.
        btnDownload.setVisibility(View.GONE);
        preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The button's label decides what a tap does. The cancel label asks for confirmation,
        // after which alert deletes the file and removes the DownloadManager entry. Otherwise a
        // download starts only with Wi-Fi enabled; without Wi-Fi a dialog appears whose confirm
        // button starts the download anyway.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnDownload.getText().toString().equals(getString(R.string.text_button_cancelDownload))) {
                    alert(getString(R.string.text_confirmCancelDownload));
                } else {
                    wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    if (!wifi.isWifiEnabled()) {
                        alert(getString(R.string.text_noWifi));
                    } else {
                        startDownload();
                    }
                }
            }
        });

        btnRemoveAdmobRect = (Button) findViewById(R.id.btnRemoveAdmobRect);
        btnRemoveAdmobRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAdmobRect();
            }
        });

        // The stored VersionCode preference is brought up to the installed package's version code
        // whenever the two differ, and the result is compared with the server-reported version
        // below.
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionCode = myHelper.loadIntData("VersionCode");

        if (pInfo != null) {
            if (pInfo.versionCode != versionCode) {
                versionCode = pInfo.versionCode; //Save Latest Version Here
                myHelper.saveIntData("VersionCode", pInfo.versionCode); // initiate or write
            }
        } else {
            myHelper.saveIntData("VersionCode", pInfo.versionCode); // initiate or write
        }

        // The server version only counts when its app name matches this app. A higher server
        // version with a replacement URL longer than 5 characters forces an update; any other
        // higher version offers an optional one.
        if (myGlobal.AppVerson.getApp().equals(myGlobal.App)) {
            if (Integer.parseInt(myGlobal.AppVerson.getVersion()) > versionCode) {
                if (myGlobal.AppVerson.getNewURL() != null && myGlobal.AppVerson.getNewURL().length() > 5) {
                    newMarketURL = myGlobal.AppVerson.getNewURL();
                    handleVersion("forceupdate");
                } else {
                    handleVersion("newversion");
                }
            }
        }

        installedDays = Helper.getDaysDifference(myHelper.readFirstRunDate(), new Date());
        myGlobal.installedDays = installedDays;

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration iLoaderconfig = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(iLoaderconfig);
        imageLoader = ImageLoader.getInstance();
        // Stub, empty-URI and failure images all fall back to the bundled background. Images are
        // cached on disk but not in memory, which keeps large backgrounds out of the heap.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.player_bg_ver)
                .showImageForEmptyUri(R.drawable.player_bg_ver)
                .showImageOnFail(R.drawable.player_bg_ver)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .build();

        // BGIndex is reset to 0 here and replaced by a random valid index below once at least one
        // minute has passed since first run.
        BGList = configEntity.getTheme().split("\\|");
        myGlobal.PBGSize = BGList.length;
        myGlobal.BGIndex = 0;

        btnShowMoreSpinner = (ImageView) findViewById(R.id.btnShowMoreSpinner);
        btnShowMoreSpinner.setColorFilter(Utilities.getColor(this, R.color.red));
        btnShowMoreSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseCrash.log(getApplication().getPackageName() + " More Button clicked");
                Bundle params = new Bundle();
                params.putString("function_name", "more button clicked");
                mFirebaseAnalytics.logEvent("more functions", params);
                showPopwindow();
            }
        });

        if (Helper.getMinsDifference(myHelper.readFirstRunDate(), new Date()) > 0) {
            Random r = new Random();
            myGlobal.BGIndex = r.nextInt(BGList.length);
            changeBGImage();
        }


        String website = myGlobal.serverURL;
        // After the first day, and unless the server hides support, a support message is shown.
        // Otherwise the server URL is shown as a white clickable link.
        if (installedDays > 0 && !myGlobal.AppVerson.isHideSupport()) {
            tvSupport.setText(getString(R.string.text_support_author));
        } else {
            tvSupport.setText(Html.fromHtml("<a href='" + website + "'>" + website + "</a>"));
            tvSupport.setMovementMethod(LinkMovementMethod.getInstance());
            tvSupport.setLinkTextColor(Color.parseColor("#ffffff"));
            Log.d("Website Url:", website);
        }
        tvSupport.setVisibility(View.VISIBLE);
        String Readme = getString(R.string.text_Readme);
        tvReadme.setText(Html.fromHtml(Readme));
        tvReadme.setMovementMethod(LinkMovementMethod.getInstance());
        tvReadme.setLinkTextColor(Color.parseColor("#FFB6C1"));


        tvDownloadStatus.setText("");
        // The label is set even though the button was hidden above. The click handler compares
        // this text with the cancel label, so this text counts as "not cancel".
        btnDownload.setText(R.string.text_connectionSlow);
        UpdateUIEvent();
        initialPlayer();
        if (myGlobal.hideLRC) {
            LinearLayout lrc = (LinearLayout) findViewById(R.id.main_LrcLayout);
            lrc.setVisibility(View.GONE);
        }
        startTimer();
        // The starting song is random in 0..max inclusive, because nextInt(max - min + 1) returns
        // 0..max - min. After 10 days max is the playlist size minus 10, so a 60-song list gives
        // 0..50. Earlier it is 50, or 0 for one configured app name. A negative max is raised to
        // 0, and playSong wraps any index past the end to 0.
        int min = 0;
        Random rand = new Random();
        int max;
        if (installedDays > 10) {
            max = myGlobal.playlist.size() - 10;
        } else {
            max = 50;
            if (myGlobal.App.equals("ExampleDiZi")) {
                max = 0;
            }
        }
        if (max < 0) {
            max = 0;
        }
        int randomNum = rand.nextInt((max - min) + 1) + min;
        currentSongIndex = randomNum;
        Log.d("PlayerActivity", " playSong" + currentSongIndex);
        playSong(currentSongIndex);
        // Aligns the lyric view with the player's current position right after the new song was
        // requested.
        if (lyricOkView != null && mp != null) {
            lyricOkView.updateLyricPos(mp.getCurrentPosition());
        }
        // prepareAsync returns before the player is ready, so at this point the player normally is
        // not yet playing. The icon and flag are set to paused until onPrepared and the lyric
        // handler switch them.
        if (mp != null) {
            if (mp.isPlaying() == false) {
                btnPlay.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                isPlaying = false;
            }
        }

        tvStatus.setVisibility(View.VISIBLE);
        loadAdmobBanner();

        // From the second day on, launch shows an interstitial on Wi-Fi, unless support is hidden,
        // in which case, as without Wi-Fi, a rectangle ad is tried.
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (installedDays > 0) {
            if (wifi.isWifiEnabled()) {
                if (!myGlobal.isHideSupport)
                    showInterstitial();
                else
                    loadAdmobRectView();
            } else {
                loadAdmobRectView();
            }
        }
        initMoreSpinner();
        FirebaseCrash.logcat(Log.INFO, LOG_TAG, getApplication().getPackageName() + " Player Activity created");
        // Analytics is created at the end of onCreate. The more-button handler logs through it,
        // which is fine because clicks are only delivered after onCreate returns.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getString(R.string.player));
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }

    /**
     * Turning to landscape on a device whose isTab resource is false removes the rectangle ad.
     * Tablets keep it, and portrait changes only log.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //code for portrait mode
            Log.d(LOG_TAG, "Changed to portrait");
        } else
            // code for landscape mode
        {
            Log.d(LOG_TAG, "Changed to landscape");
            if (!getResources().getBoolean(R.bool.isTab)) {
                removeAdmobRect();
            } else {
                System.out.println("tablet");
            }
        }
    }

    /**
     * Wraps an out-of-range index to 0 before reading the song, so the get below stays in bounds
     * for a non-empty playlist.
     */
    private void loadLrc() {
        if (currentSongIndex >= myGlobal.playlist.size()) {
            currentSongIndex = 0;
        }
        Log.d("internetsongs", myGlobal.playlist.get(currentSongIndex).getLrc());
    }

    /**
     * Starts a background lyric search for the current song. Any earlier search runnable is
     * stopped and dropped first, and curMusicLyric is cleared, so only the newest search's result
     * should be applied. The result arrives on searchLrcHandler.
     */
    private void searchLyric(REMusicInfo entity) {

        if (currentSongIndex > myGlobal.playlist.size()) {
            currentSongIndex = 0;
        }
        if (musicLyrics == null && backupLyrics == null) {
            loadLrc();
        }
        curMusicLyric = null;
        if (searchLyricRunnable != null) {
            searchLyricRunnable.stop();
            searchLyricRunnable = null;
        }
        // The duration is passed in whole seconds: 245678 ms × 0.001 = 245.678, which truncates to
        // 245.
        int duration = (int) (totalDuration * 0.001);
        Song song = myGlobal.playlist.get(currentSongIndex);
        String App = "";
        if (song.getApp() != null) App = song.getApp();
        // A song with an empty lrc field, or with one fixed encoded value, is searched by its
        // duration plus the list of lyrics already shown. Any other song is searched by its own
        // lrc name.
        if (song.getLrc().isEmpty() || song.getLrc().equals("lw6i2fhFc1+IfqeNGlpFdw==")) {
            searchLyricRunnable = new SearchLyricRunnable(
                    searchLrcHandler, Integer
                    .toString(duration), myGlobal.displayedLRCs, App);
        } else {
            searchLyricRunnable = new SearchLyricRunnable(
                    searchLrcHandler, myGlobal.playlist.get(currentSongIndex).getLrc(), App);
        }
        // The search runs on its own thread. searchLrcHandler was created on the thread that built
        // this object, so the result is handled there rather than on the search thread.
        new Thread(searchLyricRunnable).start();
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lyricOkView.setAnim(false);
            lyricOkView.updateLyricPos(songProgressBar.getProgress());
            lyricOkView.invalidate();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lyricOkView.setAnim(true);
        }
    };
    private LyricOkView lyricOkView;
    /**
     * 时间点
     */
    private long time;
    private float mTouchStartY;

    /**
     * Applies a found lyric. A null result only logs. A result that arrives after playback
     * stopped, or while the player is in a state where isPlaying throws, is dropped. Otherwise the
     * lyric is shown from position 0, the play state and icon are set, and the progress loop is
     * started from here; after a failed match the loop is not started by this handler.
     */
    private Handler searchLrcHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) {
                Log.e("Player Activity", "match LRC failed");
            } else {
                try {
                    if (!mp.isPlaying()) {
                        return;
                    }
                } catch (IllegalStateException ex) {
                    FirebaseCrash.log(getPackageName() + " IllegalStateException catched.");
                    return;
                }
                curMusicLyric = (MusicLyric) msg.obj;
                curMusicLyric.setCountTime(totalDuration);
                lyricOkView.setCurLyric(curMusicLyric, 0L);
                lyricOkView.invalidate();
                lyricOkView.start();
                isPlaying = true;
                btnPlay.setImageResource(R.drawable.ic_pause_black_36dp);

                // DESKTOP_UPDATE goes first because it resets the seek-bar maximum from
                // curMusicInfo and sets progress to 0. RESUME then tells the receivers to
                // continue.
                sendMusicBroadcast("com.replayer.action.MUSIC_DESKTOP_UPDATE", currentSongIndex);
                sendMusicBroadcast("com.replayer.action.MUSIC_RESUME", currentSongIndex);

                if (currentSongIndex > myGlobal.playlist.size() - 1)
                    currentSongIndex = 0;
                Log.i(TAG, myGlobal.playlist.get(currentSongIndex).getFileName());

                if (curMusicLyric.getEntities() == null) {
                    Log.i("searchLrcHandler", "Entities = null");
                } else if (curMusicLyric.getEntities().size() > 5) {
                    Log.i("searchLrcHandler", "GotLRC");
                }
                if (isPlaying) {
                    // The seek bar works in milliseconds, so its maximum is the song length. A
                    // drag's progress value can then be passed straight to mp.seekTo.
                    songProgressBar.setMax((int) totalDuration);
                }
                updatePos = false;
                new Thread(new UpdateCurrPos()).start();
                updateProgressBar();
            }
        }
    };
    /**
     * Progress loop. While the player is playing, it updates the labels and seek bar, broadcasts
     * the position and reposts itself every 10 ms. Once the player is not playing, the branch is
     * skipped and the chain ends until updateProgressBar posts it again.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mp == null || mp.isPlaying()) {
                    long currentDuration = mp.getCurrentPosition();
                    currentTime = (int) (currentDuration);
                    if (lyricOkView.getLrcHeight() == 0) {
                        lyricOkView.setLrcHeight();
                    }
                    // Displaying Total Duration time
                    songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
                    // Displaying time completed playing
                    songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
                    utils.getProgressPercentage(currentDuration, totalDuration);
                    // Updating progress bar
                    songProgressBar.setProgress((int) currentDuration);
                    sendMusicBroadcast("com.replayer.action.MUSIC_DESKTOP_CURRENT", currentSongIndex);
                    mHandler.postDelayed(this, 10);
                    // Between 1 and 2 seconds into each song, after the first day, the full-screen
                    // guard is cleared, so one new full-screen item may appear during this song.
                    if (currentDuration >= 1000 && currentDuration <= 2000) {
                        if (installedDays > 0)
                            isFullScreenDisplayed = false;
                    }

                    // Mid-song ad window: more than 80 ticks, a tick count that is a multiple of
                    // 420, and a song longer than 6 minutes (360000 ms). nextInt(5) gives 0..4, so
                    // values 0–3 try an interstitial once more than 15 minutes have passed since
                    // first run, and the rest try a rectangle ad. The tick changes once a second
                    // while this runs every 10 ms, so the guard flags decide which attempt wins.
                    if (myGlobal.flowerCount > 80 && myGlobal.flowerCount % 420 == 0 && totalDuration > 360000 && !isFullScreenDisplayed) {
                        if (!myGlobal.isAlreadyBuy && !myGlobal.isHideSupport) {
                            Random random = new Random();
                            int i = random.nextInt(5);
                            int mins = Helper.getMinsDifference(myHelper.readFirstRunDate(), new Date());
                            if (i < 4 && mins > 15) {
                                showInterstitial();
                            } else {
                                loadAdmobRectView();
                            }
                        }
                    }

                    // End-of-song window, 12 to 11 seconds before the end of songs longer than
                    // 188888 ms. i is 0..29 when streaming and 20..49 when playing local files.
                    // Streaming, with m = 22 after 5 minutes: 0–2 ask for a review if none was
                    // shown or given, 3–21 show an interstitial, 22 shows a rectangle ad, and
                    // 23–29 do nothing. When playing local files, only 20–21 show an interstitial
                    // and 22 shows a rectangle ad.
                    if (myGlobal.flowerCount > 80 && currentDuration >= totalDuration - 12000 && currentDuration < totalDuration - 11000 && totalDuration > 188888 && !myGlobal.isAlreadyBuy && !isFullScreenDisplayed) {
                        Random random = new Random();
                        int localAdd = 0;
                        if (myGlobal.isPlayFromLocal) {
                            localAdd = 20;
                        }
                        int i = random.nextInt(30) + localAdd;
                        int m = 15;
                        int mins = Helper.getMinsDifference(myHelper.readFirstRunDate(), new Date());
                        if (mins > 5) {
                            m = 22;
                        }
                        if (!reviewShowed && i < 3 && myHelper.loadIntData("review" + myGlobal.packageName) != 1) {
                            reviewShowed = true;
                            alert(getString(R.string.text_gotoreview));
                        } else {
                            if (i < m) {
                                showInterstitial();
                            } else {
                                if (i < 23) {
                                    loadAdmobRectView();
                                }
                            }
                        }
                    }
                    // A lyric view with no measured height yet is repositioned and measured here,
                    // because its line layout depends on that height.
                    if (lyricOkView.getLrcHeight() <= 0) {
                        lyricOkView.updateLyricPos(mp.getCurrentPosition());
                        lyricOkView.setLrcHeight();
                    }
                }
            } catch (IllegalStateException ex) {
                // An IllegalStateException from the player ends this run without reposting, which
                // stops the loop until updateProgressBar is called again.
                ex.getMessage();
            }
        }
    };

    boolean reviewShowed = false;

    /**
     * When it receives a broadcast, this reports the stored download's status as a toast. The
     * percentage is computed in int arithmetic only when the total is known, so 512 of 2048 bytes
     * gives 25. A file that already exists is reported the same way as a successful download.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(preferenceManager.getLong(Download_ID, 0));
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                int DOWNLOADED_BYTES_SO_FAR_INT = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int TOTAL_BYTES_INT = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int PERCENTAGE = 0;
                System.out.println("PERCEN ------" + DOWNLOADED_BYTES_SO_FAR_INT + " ------ " + TOTAL_BYTES_INT + "****" + PERCENTAGE);
                if (TOTAL_BYTES_INT > 0) {
                    PERCENTAGE = DOWNLOADED_BYTES_SO_FAR_INT * 100 / TOTAL_BYTES_INT;
                    System.out.println("PERCENTAGE % " + PERCENTAGE);
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Toast.makeText(PlayerActivity.this,
                            getResources().getString(R.string.text_finisheddownload) + "\n"
                                    + getResources().getString(R.string.text_requestFresh), Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    if (reason == DownloadManager.ERROR_FILE_ALREADY_EXISTS) {
                        Toast.makeText(PlayerActivity.this,
                                getResources().getString(R.string.text_finisheddownload) + "\n"
                                        + getResources().getString(R.string.text_requestFresh), Toast.LENGTH_LONG).show();
                    } else if (reason == DownloadManager.ERROR_CANNOT_RESUME) {
                        Toast.makeText(PlayerActivity.this, R.string.downloaderror1008, Toast.LENGTH_LONG).show();
                    } else if (reason == DownloadManager.ERROR_INSUFFICIENT_SPACE) {
                        Toast.makeText(PlayerActivity.this, R.string.SDcardisful, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(PlayerActivity.this, "FAILED!\nreason of " + reason, Toast.LENGTH_LONG).show();
                    }
                } else if (status == DownloadManager.STATUS_PAUSED) {
                    Toast.makeText(PlayerActivity.this, "PAUSED!\nreason of " + reason, Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_PENDING) {
                    Toast.makeText(PlayerActivity.this, "PENDING!", Toast.LENGTH_LONG).show();
                } else if (status == DownloadManager.STATUS_RUNNING) {
                    Toast.makeText(PlayerActivity.this, R.string.text_isdownloadingWaitforAwhile, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Sends a song-state broadcast only while the index is inside the playlist and song info
     * exists. PAUSE, RESUME and FORWARD carry no extras. DESKTOP_UPDATE resets the seek bar to the
     * song length and sends name, length and lyric. DESKTOP_CURRENT moves the lyric view and seek
     * bar and sends the current position as well.
     */
    private void sendMusicBroadcast(String action, int index) {
        if (currentSongIndex < myGlobal.playlist.size()) {
            if (curMusicInfo != null) {
                REMusicInfo entity = curMusicInfo;
                Intent intentWidget =
                        new Intent();
                intentWidget.setAction(action);
                if (action.equals("com.replayer.action.MUSIC_DESKTOP_UPDATE")) {
                    songProgressBar.setMax(entity.getMusicTime());
                    songProgressBar.setProgress(0);
                    intentWidget.putExtra("countTime", entity.getMusicTime());
                    intentWidget.putExtra("musicName", entity.getMusicName());
                    intentWidget.putExtra("musicLrc", curMusicLyric);
                } else if (action.equals("com.replayer.action.MUSIC_DESKTOP_CURRENT")) {
                    // The lyric view gets the position just stored by mUpdateTimeTask, then
                    // currentTime is read again from the player for the seek bar and the
                    // broadcast.
                    lyricOkView.updateNewView(currentTime);
                    currentTime = mp.getCurrentPosition();
                    songProgressBar.setProgress(currentTime);
                    intentWidget.putExtra("currentTime", currentTime);
                    intentWidget.putExtra("musicName", entity.getMusicName());
                    intentWidget.putExtra("musicLrc", curMusicLyric);
                    intentWidget.putExtra("countTime", totalDuration);
                } else if (action.equals("com.replayer.action.MUSIC_DESKTOP_FORWARD")) {
                }
                sendBroadcast(intentWidget);

            }
        }
    }

    private class UpdateCurrPos implements Runnable {

        public UpdateCurrPos() {
            updatePos = true;
        }

        @Override
        public void run() {

        }
    }

    /**
     * The Timer calls this on its own background thread. Timer_Tick changes views, so it is posted
     * to the UI thread.
     */
    private void TimerMethod() {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        runOnUiThread(Timer_Tick);
    }

    /**
     * One tick per second. When the network is unavailable, the support text is hidden, offline
     * mode is shown and flowerCount does not advance, so every counter-based schedule below and in
     * mUpdateTimeTask pauses while offline.
     */
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            if (!myHelper.isNetworkAvailable()) {
                tvSupport.setVisibility(View.GONE);
                tvStatus.setText(R.string.offlinemode);
            } else {

                myGlobal.flowerCount++;

                if (AppExtend.isApplicationOnBackground()) {
                    if (!isPlaying) exitCountDown++;
                }
                // For a bought app, the support text is hidden during the first 14 online ticks.
                if (myGlobal.flowerCount < 15 && myGlobal.isAlreadyBuy) {
                    tvSupport.setVisibility(View.GONE);
                }
                // The stored date uses dd-MM-yyyy. If parsing fails, d1 keeps the current time.
                Date currentTime = new Date();
                String strDate1 = myGlobal.ShowSupportInfoDate;
                Date d1 = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    d1 = sdf.parse(strDate1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long Differ = Helper.compareTo(currentTime, d1);

                if (myGlobal.flowerCount % 8 == 0 && !hasGotBalance) {
                }

                // After tick 20, every 180th tick (180, 360, …) clears the full-screen guard,
                // which reopens a slot for an interstitial, rectangle ad or alert.
                if (myGlobal.flowerCount > 20 && myGlobal.flowerCount % 180 == 0) {
                    isFullScreenDisplayed = false;
                    Log.d(TAG, "isFullScreenDisplayed = false");
                }
                //Load AdMob Banner every 90 Seconds
                if (myGlobal.flowerCount != 0 && myGlobal.flowerCount % 90 == 0) {
                    if (adView == null) {
                        UpdateUIEvent();
                        loadAdmobBanner();
                    }
                }

                if (myGlobal.flowerCount != 0 && myGlobal.flowerCount % 518 == 0) {
                    if (Differ > 0) {
                    }
                }

                if (myGlobal.flowerCount != 0 && myGlobal.flowerCount % 358 == 0) {
                    if (!myGlobal.isPlayFromLocal) {

                    }
                }

                // Every 1800 online ticks, about 30 minutes, gotPlayList is cleared in the shared
                // Global object.
                if (myGlobal.flowerCount != 0 && myGlobal.flowerCount % 1800 == 0) {
                    Global.getInstance().gotPlayList = false;
                }
                // Every 90th tick, while playing in the foreground, shows the next background.
                if (myGlobal.flowerCount % 90 == 0 && isPlaying) {   //Change Background Image Every 90 Seconds
                    if (!inBackground && BGList != null) {
                        changeBGImage();
                    }
                }
            }
        }
    };

    /**
     * Loads and shows the next background unless the system reports low memory or the app's
     * low-memory flag is set. A failed or cancelled load leaves BGIndex unchanged, so the same
     * entry is tried next time.
     */
    void changeBGImage() {
        if (!displayBriefMemory() && !AppExtend.onLowMemory) {
            // An index past the last entry restarts at 0.
            if (myGlobal.BGIndex > (BGList.length - 1)) {
                myGlobal.BGIndex = 0;
            }
            String url = myGlobal.serverURL + "playerbgimages/" + BGList[myGlobal.BGIndex] + ".jpg";
            // Load image, decode it to Bitmap and return Bitmap to callback
            ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Drawable d = new BitmapDrawable(getResources(), loadedImage);
                    loadBGFadeInAnimation(d);
                    // shownBGIndex is recorded before the index advances, so savePhoto names the
                    // file after the image on screen.
                    shownBGIndex = myGlobal.BGIndex;
                    // After the first load, rotation cycles through 0..freeBGNumber: with
                    // freeBGNumber 3 it shows 0, 1, 2, 3, 0 and so on. A random start above that
                    // range goes back to 0 after it is shown.
                    if (myGlobal.BGIndex >= myGlobal.freeBGNumber) {
                        myGlobal.BGIndex = 0;
                    } else {
                        myGlobal.BGIndex++;
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    Log.e("tag", "onLoadingCancelled");
                }
            });
        }
    }

    /**
     * Two image views take turns. The visible one fades out and is hidden, and the other receives
     * the new drawable and fades in. savePhoto reads whichever view is visible.
     */
    private void loadBGFadeInAnimation(Drawable d) {
        final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.fadeout);
        final Animation myFadeInAnimation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.fadein);
        if (backgroundImageView.getVisibility() == View.VISIBLE) {
            backgroundImageView.startAnimation(myFadeOutAnimation);
            backgroundImageView.setVisibility(View.GONE);
            backgroundImageView2.setVisibility(View.VISIBLE);
            backgroundImageView2.startAnimation(myFadeInAnimation);
            backgroundImageView2.setImageDrawable(d);
        } else {
            backgroundImageView2.startAnimation(myFadeOutAnimation);
            backgroundImageView2.setVisibility(View.GONE);
            backgroundImageView.setVisibility(View.VISIBLE);
            backgroundImageView.startAnimation(myFadeInAnimation);
            backgroundImageView.setImageDrawable(d);
        }

    }

    /**
     * The tag is the item's position in the list that initMoreSpinner actually built. 0 opens the
     * ring-tone cutter, 1 related apps, 2 review, 3 website and 4 save photo. Other positions only
     * log an event with no function name.
     */
    private View.OnClickListener popItemClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
            System.out.println(position);
            window.dismiss();
            Bundle params = new Bundle();
            if (position == 0) {
                params.putString("function_name", getString(R.string.function_createRingtone));
                // After an earlier refusal, the tap asks for storage access again instead of
                // opening the cutter. A grant only clears the flag, so the user must tap again.
                if (accesSDCardDenied) {
                    PermissionHelper permissionHelper = PermissionHelper.permissionHelper(
                            AndroidPermission.WRITE_EXTERNAL_STORAGE, PlayerActivity.this,
                            new PermissionHelper.PermissionAffirmativeCallback() {

                                @Override
                                public void onPermissionConfirmed() {
                                    accesSDCardDenied = false;
                                }

                                @Override
                                public void onPermissionDenied() {
                                    accesSDCardDenied = true;
                                }
                            });
                    mPermissionHelpers.add(permissionHelper);
                } else {
                    Intent myIntent = new Intent();
                    boolean exists = false;
                    try {
                        // A null or bad path raises an exception here, which is logged, and the
                        // file is then treated as not existing.
                        exists = (new File(curMusicInfo.getMusicPath())).exists();
                    } catch (Exception ex) {
                        FirebaseCrash.log(ex.getMessage());
                    }
                    // The cutter needs the song as a file on disk, so it opens only for a cached
                    // or local song. Playback is paused because the cutter takes over the screen.
                    if (exists) {
                        myIntent.putExtra("musicInfo", (Parcelable) curMusicInfo);
                        myIntent.setClass(PlayerActivity.this, FileCutActivity.class);
                        startActivity(myIntent);
                        PauseMusic();
                    } else {
                        if (AppExtend.onLowMemory) {
                            Toast.makeText(PlayerActivity.this, R.string.onlowmemory, Toast.LENGTH_LONG).show();
                            return;
                        }
                        int msg = R.string.pleasewaitforfewseconds;
                        if (tapcutCount < 2) {
                            Toast.makeText(PlayerActivity.this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            msg = R.string.pleasewaitforfewsecondsOr;
                            Toast.makeText(PlayerActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                        tapcutCount++;
                    }
                }
            } else if (position == 1) {
                gotoRelatedApps();
                params.putString("function_name", getString(R.string.relatedApp));
            } else if (position == 2) {
                gotoReview();
                params.putString("function_name", getString(R.string.text_gotoreview));
            } else if (position == 3) {
                gotowebsite();
                params.putString("function_name", getString(R.string.function_website));
            } else if (position == 4) {
                savePhoto();
                params.putString("function_name", getString(R.string.function_savePhoto));
            }
            // Logs every tap, including taps whose position matched no branch and so carry an
            // empty bundle.
            mFirebaseAnalytics.logEvent("more functions", params);
        }
    };

    /**
     * Attaches a Visualizer to the player's audio session at the largest capture size and enables
     * both waveform and FFT capture at 1000 mHz, that is once per second. Each waveform capture
     * feeds the flower animation.
     */
    private void setupVisualizerFxAndUI() {
        mVisualizer = new Visualizer(mp.getAudioSessionId());
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {

            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                // Adding 128 shifts each signed byte from -128..127 into 0..255 before summing.
                // For 1024 samples each equal to 10, h = 1024 × 138 = 141312, and addFlower
                // receives 14131.
                int h = 0;
                Log.d("sampling Rate:", String.valueOf(samplingRate));
                for (int i = 0; i < bytes.length; i++) {
                    h += bytes[i] + 128;
                }
                double waveLevel = h * 0.00124 * 0.1;
                Log.d("Wave:", String.valueOf(waveLevel));
                m_FlowerBuilder.addFlower((int) (h * 0.1));
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
                                         int samplingRate) {
                int h = 0;
                Log.d("sampling Rate:", String.valueOf(samplingRate));
                for (int i = 0; i < bytes.length; i++) {
                    h += bytes[i];
                }
                double fftLevel = h * 0.00124;
                Log.d("Fft:", String.valueOf(fftLevel));
            }
        }, 1000, true, true);
        mVisualizer.setEnabled(true);
    }

    /**
     * Called when prepareAsync completes. The song starts at once. The rest runs only for a
     * non-empty playlist: state PLAYING, the duration, a lyric search, keep-screen-on, a running
     * timer and an attempt to cache the song.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (myGlobal.playlist.size() != 0) {
            if (currentSongIndex >= myGlobal.playlist.size()) {
                currentSongIndex = 0;
            }
            playerStates = Global.PlayerStates.PLAYING;
            totalDuration = mp.getDuration();

            curMusicInfo.setMusicTime((int) totalDuration);
            searchLyric(curMusicInfo);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (timer == null) {
                startTimer();
            }
            isPlaying = true;
            cacheMp3();
        }
    }

    /**
     * Asks the web service for the current streamed song so it can be kept locally. The request is
     * skipped for local files, after storage was refused, or while a request is pending. Under low
     * memory, the support text shows a warning, red for the app's own flag and yellow when only
     * the system reports it.
     */
    void cacheMp3() {
        if (!AppExtend.onLowMemory && !displayBriefMemory()) {
            tvSupport.setTextColor(Utilities.getColor(this, R.color.white));
            if (!isLocalMusic && !(accesSDCardDenied || isCachingMp3)) {
                if (myGlobal.playlist.size() != 0) {
                    if (currentSongIndex >= myGlobal.playlist.size()) {
                        currentSongIndex = 0;
                    }
                    Song song = myGlobal.playlist.get(currentSongIndex);
                    TestWebService myWebService = new TestWebService(this, this);
                    // The flag is set before the call, so a second cacheMp3 that runs before
                    // onSuccess or onFailed does nothing.
                    isCachingMp3 = true;
                    myWebService.getTestData(song);
                }
            }
        } else {
            tvSupport.setText(R.string.onlowmemory);
            if (AppExtend.onLowMemory) {
                tvSupport.setTextColor(Utilities.getColor(this, R.color.red));
            } else {
                tvSupport.setTextColor(Utilities.getColor(this, R.color.yellow));
            }
            FirebaseCrash.log(getPackageName() + " ignore cacheMp3");
        }
    }

    /**
     * Shows the stream's buffering percentage and clears the text at 100, so it disappears once
     * the whole file is buffered.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        tvStatus.setText(String.valueOf(percent) + "%");
        if (percent == 100) {
            tvStatus.setText("");
        }
    }

    /**
     * reset returns the player to the idle state so the next playSong can set a new source.
     * Returning false tells MediaPlayer the error was not handled, so it goes on to call its
     * completion listener, and onCompletion sees STOPPED rather than PREPARING.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        playerStates = Global.PlayerStates.STOPPED;
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Finds the player controls and builds a fresh MediaPlayer with its listeners. It must run
     * before playSong, which needs mp, the seek bar and the title label.
     */
    private void initialPlayer() {
        btnPlay = (ImageView) findViewById(R.id.btnPlay);
        btnNext = (ImageView) findViewById(R.id.btnNext);
        btnPrevious = (ImageView) findViewById(R.id.btnPrevious);
        btnPlaylist = (ImageView) findViewById(R.id.btnPlaylist);
        btnRepeat = (ImageView) findViewById(R.id.btnRepeat);
        songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);

        songTitleLabel = (TextView) findViewById(R.id.songTitle);
        songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);

        if (mp != null) {
            mp.release();
            mp = null;
        }
        mp = new MediaPlayer();
        mp.setLooping(false);
        mp.setOnCompletionListener(this); // Important
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnPreparedListener(this);

        utils = new Utilities();

        // Listeners
        songProgressBar.setOnSeekBarChangeListener(this); // Important
        // A seek started by the user, or any seek on a local file, restarts the lyric view and
        // sends RESUME, which pairs with the PAUSE sent in onStopTrackingTouch. Other seeks only
        // reposition the lyrics.
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (isLocalMusic || isSeekTo) {
                    isSeekTo = false;
                    lyricOkView.start();
                    lyricOkView.updateLyricPos(mp.getCurrentPosition());
                    sendMusicBroadcast("com.replayer.action.MUSIC_RESUME", currentSongIndex);
                } else {
                    lyricOkView.updateLyricPos(mp.getCurrentPosition());
                }
            }
        });

        // Toggles playback. Pausing gives audio focus back and then may show an ad: nextInt(9)
        // gives 0..8, and 0–6 show an interstitial after 10 minutes since first run while anything
        // else, for example 5 at minute 8, tries a rectangle ad. Resuming first abandons and then
        // requests focus, and does nothing more if focus is refused.
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int installedMins = Helper.getMinsDifference(myHelper.readFirstRunDate(), new Date());
                if (isPlaying) {
                    am.abandonAudioFocus(afChangeListener);
                    PauseMusic();
                    if (!isFullScreenDisplayed) {
                        Random r = new Random();
                        int m = 0;
                        int i = r.nextInt(9) + m;
                        if (i < 7 && installedMins > 10) {
                            showInterstitial();
                        } else if (i < 9) {
                            loadAdmobRectView();
                        }
                    }
                } else {
                    // Resume song
                    if (mp != null) {
                        am.abandonAudioFocus(afChangeListener);
                        // Request audio focus for playback
                        int result = am.requestAudioFocus(afChangeListener,
                                // Use the music stream.
                                AudioManager.STREAM_MUSIC,
                                // Request permanent focus.
                                AudioManager.AUDIOFOCUS_GAIN);
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            // Start failures are swallowed, which leaves the flag and icon
                            // unchanged. After a successful request, values 0–6 of nextInt(9) show
                            // an interstitial once more than 15 minutes have passed since first
                            // run.
                            if (!isPlaying) {
                                try {
                                    mp.start();
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    lyricOkView.updateLyricPos(mp.getCurrentPosition());
                                    lyricOkView.start();
                                    sendMusicBroadcast("com.replayer.action.MUSIC_RESUME", currentSongIndex);
                                    isPlaying = true;
                                    btnPlay.setImageResource(R.drawable.ic_pause_black_36dp);
                                    startTimer();
                                    tvStatus.setText("");
                                    tvStatus2.setText("");
                                    updateProgressBar();
                                } catch (Exception e) {
                                }
                            }

                            Random r = new Random();
                            int i = r.nextInt(9) + 0;
                            if (i < 7 && installedMins > 15) {
                                showInterstitial();
                            }
                        }
                    }

                }

            }
        });

        /**
         * Next button click event Plays next song by taking currentSongIndex +
         * 1
         */
        btnNext.setOnClickListener(new View.OnClickListener() {

            // && binds tighter than ||, so the song advances when the app is bought and not at the
            // last song, or when the index is below the last free song. Otherwise, at or past the
            // last free song, playback pauses and the index goes to 0 without playing. With 10
            // free songs and no purchase, index 9 stops, and the next press plays song 1.
            @Override
            public void onClick(View v) {
                isPlaying = false;
                bufferredTimes = 0;
                isPreOrNext = true;
                tvStatus.setText("");
                // Check if next song is there or not
                if (myGlobal.isAlreadyBuy && currentSongIndex < myGlobal.playlist.size() - 1
                        || currentSongIndex < myGlobal.freeItemNumber - 1) {
                    currentSongIndex = currentSongIndex + 1;
                } else if (currentSongIndex >= myGlobal.freeItemNumber - 1) {
                    mp.pause();
                    btnPlay.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                    currentSongIndex = 0;
                    stopTimer();
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                } else {
                    currentSongIndex = 0;
                }
                playSong(currentSongIndex);
            }
        });

        /**
         * Back button click event Plays previous song by currentSongIndex - 1
         */
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            // From the first song, the previous button moves to the last one. The title is then
            // set to the Chinese title, replacing the choice playSong made between the English and
            // Chinese titles.
            @Override
            public void onClick(View v) {
                tvStatus.setText("");
                isPreOrNext = true;
                bufferredTimes = 0;
                if (currentSongIndex > 0) {
                    currentSongIndex = currentSongIndex - 1;
                } else {
                    // if it is first song set current song index to last song
                    currentSongIndex = myGlobal.playlist.size() - 1;
                }

                playSong(currentSongIndex);
                String songTitle = myGlobal.playlist.get(currentSongIndex).getTitleCN();
                songTitleLabel.setText(songTitle);
            }
        });

        /**
         * Button Click event for Repeat button toggles single-song repeat
         */
        btnRepeat.setOnClickListener(new View.OnClickListener() {
            // Switches between list loop and single-song repeat. Turning repeat off shows the
            // list-loop message, and turning it on shows the single-loop message and clears
            // shuffle. onCompletion reads isRepeat.
            @Override
            public void onClick(View v) {
                if (isRepeat) {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_loopisturnedon),
                            Toast.LENGTH_SHORT).show();
                    btnRepeat.setImageResource(R.drawable.ic_loop_black_24dp);
                } else {
                    // make repeat to true
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_singleloopisturnedon),
                            Toast.LENGTH_SHORT).show();
                    // make shuffle to false
                    isShuffle = false;
                    btnRepeat.setImageResource(R.drawable.ic_repeat_one_black_24dp);
                }

            }
        });

        /**
         * Button Click event for Playlist page Launches Playlist view
         */
        btnPlaylist.setOnClickListener(new View.OnClickListener() {

            // Opens the playlist with request code 1. When a song is chosen, onActivityResult
            // receives result code 100 and plays it.
            @Override
            public void onClick(View v) {
                isPreOrNext = false;
                Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);//must store the new intent unless getIntent() will return the old one
        Log.i("test", "onNewIntent is working");
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void showLyric() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 carries the chosen index in the songIndex extra. Any other result leaves
        // playback as it is.
        if (resultCode == 100) {

            currentSongIndex = data.getExtras().getInt("songIndex");
            playSong(currentSongIndex);
        }
    }

    /**
     * Starts as null. playSong sets PREPARING, onPrepared sets PLAYING and onError sets STOPPED.
     * PauseMusic pauses only in PLAYING, and onCompletion does nothing while PREPARING.
     */
    Global.PlayerStates playerStates;

    /**
     * Nothing happens unless audio focus is granted. An index past the end becomes 0. A song at or
     * above freeItemNumber plays only if the app is bought, and is otherwise ignored with
     * isPlaying cleared. Without a network connection and without a cached file, nothing is
     * prepared, but the title and song info are still updated.
     */
    public void playSong(int songIndex) {
        am.abandonAudioFocus(afChangeListener);
        // Request audio focus for playback
        int result = am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            try {
                if (myGlobal.playlist.size() == 0) {
                    Toast.makeText(this, R.string.failedgetplaylist, Toast.LENGTH_LONG).show();
                } else {
                    // Play song
                    if (songIndex >= myGlobal.playlist.size()) {
                        currentSongIndex = 0;
                        songIndex = 0;
                    }
                    myGlobal.CurrentSongIndex = songIndex;
                    currentSongIndex = songIndex;
                    if (myGlobal.playlist.size() == 0) {
                        isPlaying = false;
                    } else if (songIndex < myGlobal.freeItemNumber || myGlobal.isAlreadyBuy) {
                        // The state is set before reset, so a completion callback that arrives in
                        // between is ignored by onCompletion.
                        playerStates = Global.PlayerStates.PREPARING;
                        mp.reset();
                        String songFileName = myGlobal.playlist.get(songIndex).getFileName();
                        String App = myGlobal.playlist.get(songIndex).getApp();
                        if (App == null || App.equals("")) App = myGlobal.App;
                        // For an empty app name the global app is used: app "X" and file "a.mp3"
                        // give serverURL + "Product/app/X/mp3/a.mp3".
                        String URL = myGlobal.serverURL + "Product/app/" + App + "/mp3/" + songFileName;
                        if (myGlobal.isPlayFromLocal) {
                            mp.setDataSource(songFileName);
                            isLocalMusic = true;
                            mp.prepareAsync();
                        } else {
                            if (Helper.checkFileExists(songFileName)) {
                                isLocalMusic = true;
                                try {
                                    // A cached copy in the package folder is preferred. If setting
                                    // it as the source throws, the stream URL is used instead.
                                    mp.setDataSource(Helper.getPackageFolder() + songFileName);
                                } catch (Exception e) {
                                    mp.setDataSource(URL);
                                    tvStatus.setText(getString(R.string.buffering) + "...");
                                }
                                mp.prepareAsync();
                            } else {
                                if (myHelper.isNetworkAvailable()) {
                                    isLocalMusic = false;
                                    mp.setDataSource(URL);
                                    mp.prepareAsync();
                                    tvStatus.setText(getString(R.string.buffering) + "...");
                                }
                            }

                        }

                        String songTitle = myGlobal.playlist.get(currentSongIndex).getTitleCN();
                        String enSongTitle = myGlobal.playlist.get(currentSongIndex).getTitleEN();
                        // The English title is shown when one exists and Helper.isZn returns
                        // false. Otherwise the Chinese title is shown.
                        if (enSongTitle != null && !Helper.isZn(this)) {
                            songTitleLabel.setText(enSongTitle);
                        } else {
                            songTitleLabel.setText(songTitle);
                        }

                        // The old lyric is cleared so searchLyric starts clean. In local mode the
                        // file name is already a full path; otherwise the path points into the
                        // package folder, which the ring-tone cutter checks before opening.
                        curMusicLyric = null;
                        curMusicInfo.setMusicName(myGlobal.playlist.get(currentSongIndex).getTitleCN());
                        if (!myGlobal.isPlayFromLocal) {
                            curMusicInfo.setMusicPath(Helper.getPackageFolder() + myGlobal.playlist.get(currentSongIndex).getFileName());
                        } else {
                            curMusicInfo.setMusicPath(myGlobal.playlist.get(currentSongIndex).getFileName());
                        }

                        curMusicInfo.setLRCName(myGlobal.playlist.get(currentSongIndex).getLrc());

                    } else {
                        isPlaying = false;
                    }
                }
            } catch (IllegalArgumentException e) {
                FirebaseCrash.logcat(Log.ERROR, "playSong(int songIndex)", e.getMessage());
            } catch (IllegalStateException e) {
                FirebaseCrash.logcat(Log.ERROR, "playSong(int songIndex)", e.getMessage());
            } catch (IOException ex) {
                FirebaseCrash.logcat(Log.ERROR, "playSong(int songIndex)", ex.getMessage());
                FirebaseCrash.report(ex);
            } catch (Exception ex) {
                FirebaseCrash.logcat(Log.ERROR, "playSong(int songIndex)", ex.getMessage());
                FirebaseCrash.report(ex);
            }
        }
    }

    protected void showWPPop() {
    }

    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

    /**
     * Id 0 builds and shows a horizontal progress dialog that cannot be dismissed. Any other id
     * yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading file..");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * Update timer on seekbar *
     */
    public void updateProgressBar() {
        // The first run comes after 100 ms. mUpdateTimeTask then reposts itself every 10 ms while
        // the player is playing.
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    /*
          * SeekBar.OnSeekBarChangeListener (non-Javadoc)
          *
          * @see
          * android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android
          * .widget.SeekBar, int, boolean)
          */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {

    }

    /**
     * Checks connectivity by requesting a fixed URL with a 750 ms connect timeout (1500 / 2). The
     * result is true only for HTTP 200. It returns false at once when there is no network or the
     * connected flag is already set, and also on an IOException.
     */
    public boolean connectToGoogle() {
        if (myHelper.isNetworkAvailable() && !isGooglePlayConnected) {
            final String TEST_URL = "http://www.google.com";
            try {
                HttpURLConnection urlc = (HttpURLConnection) new URL(TEST_URL).openConnection();
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout(1500 / 2); // Timeout is in milliseconds
                urlc.connect();
                return (urlc.getResponseCode() == 200);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error checking internet connection", e);
            }
        } else {
            Log.d(LOG_TAG, "No network available!");
        }

        return false;
    }

    /*
         * Checks whether Google Play services are available and updates isGooglePlayConnected.
         */
    public boolean isGooglePlayAvailable() {
        boolean googlePlayStoreInstalled = false;
        int val = 0;
        val = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (val == ConnectionResult.SUCCESS)
            googlePlayStoreInstalled = true;
        else {
            googlePlayStoreInstalled = false;
        }

        if (googlePlayStoreInstalled) {
            if (countryCodeValue.toLowerCase().equals("cn")) {
                isGooglePlayConnected = false;
            } else if (myGlobal.freeItemNumber == myGlobal.playlist.size()) {
                isGooglePlayConnected = false;
            } else isGooglePlayConnected = true;
        } else {
            isGooglePlayConnected = false;
        }

        return googlePlayStoreInstalled;
    }

    /*
         * SeekBar.OnSeekBarChangeListener (non-Javadoc)
         *
         * @see
         * android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android
         * .widget.SeekBar)
         */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /*
         * SeekBar.OnSeekBarChangeListener (non-Javadoc)
         *
         * @see
         * android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android
         * .widget.SeekBar)
         */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek bar's maximum is the song length in milliseconds, so the thumb position is a
        // seek target in ms. isSeekTo tells onSeekComplete to restart the lyric view; until then
        // the lyric is stopped and PAUSE is broadcast.
        mHandler.removeCallbacks(mUpdateTimeTask);

        int currentPosition = ((seekBar.getProgress()));
        mp.seekTo(currentPosition);
        isSeekTo = true;
        if (isLocalMusic | isSeekTo) {
            lyricOkView.stop();
            sendMusicBroadcast("com.replayer.action.MUSIC_PAUSE", currentSongIndex);
        }
        updateProgressBar();
    }

    /**
     * On song completion: repeat the song, advance to the next one,
     * stop at the free limit, or play a random song
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // A completion during PREPARING belongs to the song being replaced, so it is ignored.
        if (playerStates == Global.PlayerStates.PREPARING) {
            return;
        }
        // Without repeat, the song after the last one is song 0: the index goes to -1 and the
        // next-song rule below plays 0.
        if (!isRepeat && currentSongIndex >= myGlobal.playlist.size() - 1) {
            currentSongIndex = -1;
        }
        // With 20 songs, all free, and the last one playing, the index becomes -1 and then 0, so
        // the first song plays. With 10 free songs at index 9, the free-limit branch stops
        // playback. The random branch is reached only when nothing is playing and the index is
        // below the last free song.
        if (isRepeat) {
            // repeat is on play same song again
            playSong(currentSongIndex);
        } else if (isPlaying && currentSongIndex < myGlobal.freeItemNumber - 1) {
            currentSongIndex = currentSongIndex + 1;
            // play next song
            playSong(currentSongIndex);
        } else if (currentSongIndex >= myGlobal.freeItemNumber - 1) {
            if (mp != null) {
                mp.stop();
            }
            btnPlay.setImageResource(R.drawable.ic_play_arrow_black_36dp);
            isPlaying = false;
        } else {
            // otherwise play a random song
            currentSongIndex = new Random().nextInt(50 - 0) + 0;
            playSong(currentSongIndex);
        }
    }

    private Visualizer mVisualizer;

    /**
     * Releases the player, destroys the banner, cancels the tick and download-progress timers,
     * disposes mHelper and turns off the visualizer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isFlag = false;
        mp.release();
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        adView = null;
        if (timer != null) timer.cancel();
        if (timerGetProgress != null) timerGetProgress.cancel();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
        if (mVisualizer != null)
            mVisualizer.setEnabled(false);
    }

    //Customised alert based on message
    void alert(String message) {
        // Shows a dialog for a known message, at most one while the full-screen guard is set. The
        // message text chooses the buttons by comparing it with string resources; any other
        // message gets a cancelable dialog without buttons. Most cancel buttons clear
        // alertPrompted only; the review dialog also clears the guard.
        if (!isFullScreenDisplayed) {
            isFullScreenDisplayed = true;
            myGlobal.alertPrompted = true;
            AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
            if (Utilities.SDK_INT() > 20) {
                confirmationDialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
            }
            confirmationDialogBuilder.setMessage(message);
            confirmationDialogBuilder.setCancelable(true);

            if (message.equals(getString(R.string.text_gotoreview))) {
                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                        isFullScreenDisplayed = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gotoReview();
                    }
                });
            }

            if (message.equals(getString(R.string.text_youneedMmoney))) {
                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(R.string.text_freeGet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            }

            if (message.equals(getString(R.string.text_spendMfor15item))) {
                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(R.string.text_button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myMai.Consume(50);
                        myGlobal.alertPrompted = false;
                    }
                });
            }
            if (message.equals(getString(R.string.text_youneedMmoneyforpics))) {
                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(R.string.text_freeGet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });

            }
            if (message.equals(getString(R.string.text_watchmorepics))) {
                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(R.string.text_button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myMai.Consume(50, R.string.text_watchmorepics);
                        myGlobal.alertPrompted = false;
                    }
                });
            }
            if (message.equals(getString(R.string.text_noWifi))) {
                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(R.string.text_button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                        myGlobal.alertPrompted = false;
                    }
                });
            }
            // Confirming a cancel always resets the button text. The DownloadManager entry is
            // removed and the status texts are cleared only if the package file was actually
            // deleted.
            if (message.equals(getString(R.string.text_confirmCancelDownload))) {
                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(R.string.text_button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        btnDownload.setText(getString(R.string.text_button_downloadPackage));
                        File file = new File(Helper.getPackageFolder() + Helper.getPackageFileName());
                        boolean deleted = file.delete();
                        if (deleted) {
                            long downloadID = preferenceManager.getLong(Download_ID, 0);
                            downloadManager.remove(downloadID);
                            tvDownloadStatus.setText("");
                            tvStatus.setText("");
                            myGlobal.alertPrompted = false;
                        }
                    }
                });
            }

            // A dialog built for a finishing activity is not shown.
            if (!(PlayerActivity.this.isFinishing()))

            {
                //show dialog
                AlertDialog alertDialog = confirmationDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Hides the readme once the app is bought. It runs in onCreate and before each banner rebuild
     * in Timer_Tick.
     */
    @Override
    public void UpdateUIEvent() {
        if (myGlobal.isAlreadyBuy) {
            tvReadme.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a smart banner only when none exists. It is added to the layout before loading, and
     * the layout becomes visible only after the ad loads. On failure the layout is hidden and the
     * reference dropped, which lets Timer_Tick rebuild it on a later multiple of 90.
     */
    void loadAdmobBanner() {
        if (adView == null) {
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(configEntity.getAdmobID());
            Log.d(LOG_TAG, "Admob ID:" + configEntity.getAdmobID());

            // Create an AdRequest and build it.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("EF06B57965A9779D992D0955FB6217F7")
                    .addTestDevice("DAF466E43FD845C31EE25F3430DE8BD1")
                    .addTestDevice("12FF153DF00233D72E2804B4C639031C")
                    .addTestDevice("FECD181C6F7C60874D5F48440236F8D6")
                    .build();
            // Start loading the ad.
            admoblayout.addView(adView);
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "onAdLoaded");
                    admoblayout.setVisibility(View.VISIBLE);
                    admoblayout.bringToFront();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                    Log.d(LOG_TAG, message);
                    admoblayout.setVisibility(View.GONE);
                    adView = null;
                }
            });
        }
    }

    /**
     * Tries the medium-rectangle ad. It returns early while an interstitial object exists, while
     * the full-screen guard is set, or during the first 30 seconds since first run. The guard is
     * set even when a rectangle ad already exists and nothing new is loaded.
     */
    private void loadAdmobRectView() {
        if (interstitialAd != null) return;
        if (isFullScreenDisplayed) return;
        Log.d("Seconds Diff", String.valueOf(Helper.getSecondsDifference(myHelper.readFirstRunDate(), new Date())));
        if (Helper.getSecondsDifference(myHelper.readFirstRunDate(), new Date()) < 30) return;
        isFullScreenDisplayed = true;
        if (admobRect == null) {
            admobRect = new AdView(this);
            admobRect.setAdSize(AdSize.MEDIUM_RECTANGLE);
            admobRect.setAdUnitId(configEntity.getAdmobID());

            // Create an AdRequest and build it.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("DAF466E43FD845C31EE25F3430DE8BD1")
                    .addTestDevice("12FF153DF00233D72E2804B4C639031C")
                    .build();
            // Start loading the ad.
            admobRect.loadAd(adRequest);
            admobRect.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "onAdLoaded");
                    admobRectLayout.setVisibility(View.VISIBLE);
                    // The container is emptied first so the ad view is never added twice.
                    admobRectContainer.removeAllViews();
                    if (admobRectContainer != null && admobRect != null)
                        admobRectContainer.addView(admobRect);
                    isFullScreenDisplayed = true;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // After a failed load the reference is cleared so a later call can build a new
                    // ad. The guard stays set until the timer or a new song clears it.
                    admobRectLayout.setVisibility(View.GONE);
                    admobRect = null;
                }
            });
        }
    }

    /**
     * Clearing the reference lets showInterstitial run again, since it returns early while a
     * rectangle ad exists. The full-screen guard is left as it is.
     */
    void removeAdmobRect() {
        admobRect = null;
        admobRectLayout.setVisibility(View.GONE);
        admobRectContainer.removeAllViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the default handling. Back opens an exit confirmation, and confirming
        // finishes the activity. Every other key is consumed with no action.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return super.onKeyUp(keyCode, event);

            case KeyEvent.KEYCODE_BACK:
                //  Show prompt here.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                if (Utilities.SDK_INT() > 20) {
                    builder = new AlertDialog.Builder(this, R.style.CustomDialog);
                }
                builder.setMessage(R.string.text_exitmessage);
                builder.setTitle(getString(R.string.text_confirmexit) + getString(R.string.text_questionmark));
                builder.setPositiveButton(getString(R.string.text_button_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isFlag = false;
                        PlayerActivity.this.finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.text_button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return true;
        }
        return true;
    }

    /**
     * Starts a download of the current song through Download. In song mode it also fetches
     * serverURL + "Product/app/" + App + "/lrc/" + lrc + ".lrc", using the global app only when
     * the song's app is null. A new Timer then polls the progress at once and every 3000 ms.
     */
    private void startDownload() {
        Song musicInfo = new Song();
        musicInfo.setTitleCN(Global.getInstance().playlist.get(currentSongIndex).getTitleCN());
        musicInfo.setFileName(Global.getInstance().playlist.get(currentSongIndex).getFileName());
        musicInfo.setLrc(Global.getInstance().playlist.get(currentSongIndex).getLrc());
        Download myDownload = new Download(null, this, false);
        myDownload.downloadMp3(musicInfo.getTitleCN(), musicInfo.getFileName());

        if (myGlobal.isMuiscOrSong == Global.MuiscOrSong.song) {
            String App = myGlobal.playlist.get(currentSongIndex).getApp();
            if (App == null)
                App = myGlobal.App;
            String url = myGlobal.serverURL + "Product/app/" + App + "/lrc/" + musicInfo.getLrc() + ".lrc";
            new DownloadFileAsync().execute(url);
        }


        timerGetProgress = new Timer();
        timerGetProgress.schedule(new TimerTask() {
            public void run() {
                try {
                    // The progress shows in views, so the poll runs on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            getDownloadProgress();
                        }
                    });
                } catch (Exception e) {
                    System.out.println("getDownloadProgress Error: " + e.toString());
                }
            }
        }, 0, 3000);
    }

    WifiManager wifi;

    IabHelper mHelper;

    /**
     * Reads the stored download's byte counts and shows a percentage. An id of 0 or an empty
     * cursor does nothing. When the download reaches 100%, polling is cancelled, the status is
     * cleared and the button hidden. Exceptions are ignored, and the cursor is closed in every
     * case.
     */
    private void getDownloadProgress() {
        DownloadManager.Query query = new DownloadManager.Query();
        long id = preferenceManager.getLong(Download_ID, 0);
        if (id != 0) {
            query.setFilterById(id);
            Cursor cursor = null;
            try {
                cursor = downloadManager.query(query);
                if (cursor == null || cursor.getCount() == 0 || cursor.getColumnCount() == 0) {
                    return;
                }
                if (cursor.moveToFirst()) {
                    int TOTAL_BYTES_INT = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int DOWNLOADED_BYTES_SO_FAR_INT = (int) cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    if (TOTAL_BYTES_INT > 0) {
                        // 100L turns the product into a long before the division: 30,000,000 bytes
                        // × 100 would exceed the int range, while as a long it divides correctly,
                        // 30,000,000 of 40,000,000 giving 75.
                        int PERCENTAGE = (int) (DOWNLOADED_BYTES_SO_FAR_INT * 100L / TOTAL_BYTES_INT);
                        System.out.println("PERCENTAGE % " + PERCENTAGE);
                        System.out.println("PERCEN ------" + DOWNLOADED_BYTES_SO_FAR_INT + " ------ "
                                + TOTAL_BYTES_INT + "****" + PERCENTAGE);
                        tvStatus.setText("Downloading " + PERCENTAGE + "%");
                        if (PERCENTAGE == 100 && timerGetProgress != null) {
                            timerGetProgress.cancel();
                            timerGetProgress = null;
                            tvStatus.setText("");
                            btnDownload.setVisibility(View.INVISIBLE);
                            isDownloading = false;
                        }
                    }
                }
            } catch (Exception e) {
                // progress polling failures are ignored
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Resets the background counter on every call but creates the Timer only once, so repeated
     * calls never stack ticks. The first tick runs at once and later ticks every 1000 ms.
     */
    private void startTimer() {
        exitCountDown = 0;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    TimerMethod();
                }
            }, 0, 1000);
        }

    }

    private void stopTimer() {
    }

    Integer versionCode;
    private String newMarketURL;

    /**
     * Callers pass the literal "forceupdate" or "newversion". The first test compares references,
     * which matches because identical literals are interned. A forced update cannot be dismissed:
     * its button opens newMarketURL, stops the lyric service and kills the process. The optional
     * update opens this package's store page, or "No" dismisses it.
     */
    void handleVersion(String result) {
        if (result == "forceupdate") {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            Uri marketUri = Uri.parse(newMarketURL);
                            Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivity(i);
                            stopService(new Intent(PlayerActivity.this, LyricDesktopService.class));
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                    }
                }
            };
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            if (Utilities.SDK_INT() > 20) {
                ab = new AlertDialog.Builder(this, R.style.CustomDialog);
            }
            ab.setCancelable(false);
            ab.setMessage(R.string.datedversion).setPositiveButton(R.string.update, dialogClickListener)
                    .show();
        } else if (result.equals("newversion")) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                            Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
                            startActivity(i);
                            break;
                    }
                }
            };
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            if (Utilities.SDK_INT() > 20) {
                ab = new AlertDialog.Builder(this, R.style.CustomDialog);
            }
            ab.setCancelable(true);
            ab.setMessage(R.string.newversionfound).setPositiveButton(R.string.update, dialogClickListener)
                    .setNegativeButton("No", null)
                    .show();
        }
    }

    /**
     * Turns four known ad error codes into text for the log. Any other code gives an empty string.
     */
    private String getErrorReason(int errorCode) {
        String errorReason = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorReason = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorReason = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorReason = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorReason = "No fill";
                break;
        }
        return errorReason;
    }

    /**
     * Builds and loads a new interstitial only when none exists or the current one is not loaded.
     * When an ad is closed, the next one is loaded and the guard set, so another full-screen item
     * waits for a guard reset by the timer or a new song.
     */
    public void loadInterstitial() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            interstitialAd = new InterstitialAd(this);
            // Create an ad request. Check your logcat output for the hashed device ID to
            // get test ads on a physical device, e.g.,
            // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("EF06B57965A9779D992D0955FB6217F7")
                    .addTestDevice("DAF466E43FD845C31EE25F3430DE8BD1")
                    .addTestDevice("12FF153DF00233D72E2804B4C639031C")
                    .build();

            interstitialAd.setAdUnitId(configEntity.getAdmobInterID());
            interstitialAd.loadAd(adRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(LOG_TAG, "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                    Log.d(LOG_TAG, message);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitial();
                    isFullScreenDisplayed = true;
                }
            });
        }
    }

    /**
     * Returns early while a rectangle ad exists or the guard is set. An ad that is not yet loaded
     * only starts loading and is not shown, so the first attempt in a slot usually just loads.
     */
    public void showInterstitial() {
        if (admobRect != null) return;
        if (isFullScreenDisplayed) return;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            isFullScreenDisplayed = true;
            interstitialAd.show();
        } else {
            loadInterstitial();
            Log.d(LOG_TAG, "Interstitial ad was not ready to be shown.");
        }
    }

    @Override
    protected void onResume() {
        // If the shared playlist is missing or empty, it is reloaded from local storage. The
        // displayed-lyrics list is read back; with more than 300 comma-separated entries, for
        // example 301, it is cleared. AppExtend.activityStarted pairs with activityStopped in
        // onPause, and Timer_Tick reads AppExtend's background state.
        super.onResume();
        Log.d("PlayerActivity", "onResume");
        if (myGlobal == null) Log.d("PlayerActivity", "onResume 1");
        if (myGlobal.playlist == null || myGlobal.playlist.size() == 0) {
            Log.d("PlayerActivity", "onResume 2");
            myGlobal.playlist = new PlayListService().getLocalList(this);
        }
        inBackground = false;
        Log.d("PlayerActivity", "onResume 3");
        myGlobal.displayedLRCs = Helper.readFileAsString("displayedLRCs");
        String[] Ls = myGlobal.displayedLRCs.split(",");
        if (Ls.length > 300) {
            myGlobal.displayedLRCs = "";
        }
        Log.d("PlayerActivity", "onResume 4");
        if (adView != null) {
            adView.resume();
        }
        Log.d("PlayerActivity", "endResume");
        AppExtend.activityStarted();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppExtend.activityStopped();
        inBackground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Focus-loss pause. Unlike PauseMusic, it pauses the player only while isPlaying is set,
     * swallows player exceptions, and leaves the keep-screen-on flag and timer untouched.
     */
    private void Pause() {
        if (isPlaying) {
            if (mp != null) {
                try {
                    mp.pause();
                } catch (Exception ex) {
                }
            }
        }
        isPlaying = false;
        lyricOkView.stop();
        sendMusicBroadcast("com.replayer.action.MUSIC_PAUSE", currentSongIndex);

        btnPlay.setImageResource(R.drawable.ic_play_arrow_black_36dp);
    }

    /**
     * Places the popup's top edge measuredHeight pixels above the button, so the menu opens
     * upward. It needs initMoreSpinner to have built window and measuredHeight, which onCreate
     * does.
     */
    private void showPopwindow() {
        int[] location = new int[2];
        btnShowMoreSpinner.getLocationOnScreen(location);
        window.showAtLocation(btnShowMoreSpinner, Gravity.NO_GRAVITY, location[0], location[1] - measuredHeight);
    }

    /**
     * Builds the "more" popup from a string array. The last entry is added only after more than
     * one day of use, so a tag matches its array index. The divider is hidden on the last shown
     * item, and the content is measured once so showPopwindow can lift the popup by its height.
     */
    void initMoreSpinner() {
        String[] functionNames = getResources().getStringArray(R.array.morefunctions);
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.spinnerpoplayout,
                null);
        List<String> shownFunctionNames = new ArrayList<String>();
        // The last menu entry is only offered after more than one day of use
        for (int i = 0; i < functionNames.length; i++) {
            if (i < functionNames.length - 1 ||
                    (i == functionNames.length - 1 && installedDays > 1))
                shownFunctionNames.add(functionNames[i]);
        }
        View view;
        TextView lab;
        for (int i = 0; i < shownFunctionNames.size(); i++) {
            String text = shownFunctionNames.get(i);
            view = inflater.inflate(R.layout.simple_list_item_1, null);
            lab = (TextView) view.findViewById(R.id.pop_item_text);
            view.setTag(i);
            lab.setText(text);
            view.setOnClickListener(popItemClick);
            if (i == shownFunctionNames.size() - 1) {
                view.findViewById(R.id.pop_item_hr).setVisibility(View.GONE);
            }
            contentView.addView(view);

        }
        window = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        window.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xB3F06292);
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        measuredHeight = contentView.getMeasuredHeight();

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Opens a store search for a localized query, with a fixed English query when the current
     * language is "en".
     */
    void gotoRelatedApps() {
        Uri marketUri = Uri.parse("market://search?q=" + getString(R.string.text_XuefengMusic));
        if (myGlobal.currentLang.equals("en"))
            marketUri = Uri.parse("market://search?q=Example Music");
        Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(i);
    }

    void gotowebsite() {
        Uri websiteUri = Uri.parse(myGlobal.serverURL);
        Intent i = new Intent(Intent.ACTION_VIEW, websiteUri);
        startActivity(i);
    }

    /**
     * Saves the background on screen as a full-quality JPEG in the public DCIM folder, named after
     * its entry, and asks the media scanner to index it. Afterwards nextInt(5) picks 8-second
     * delayed follow-ups: 0 asks for a review unless one was given, 0 or 1 otherwise tries a
     * rectangle ad when Helper.isHor returns false, values below 4 otherwise show an interstitial,
     * and 4 does nothing.
     */
    void savePhoto() {
        Toast.makeText(getApplicationContext(), getString(R.string.text_SavingPhoto), Toast.LENGTH_LONG).show();
        Bitmap bitmap = null;
        if (backgroundImageView.getVisibility() == View.VISIBLE) {
            bitmap = ((BitmapDrawable) backgroundImageView.getDrawable()).getBitmap();
        } else {
            bitmap = ((BitmapDrawable) backgroundImageView2.getDrawable()).getBitmap();
        }
        if (bitmap != null) {
            // The file is named after the background entry shown, in the public DCIM folder.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), BGList[shownBGIndex] + ".jpg");
            try {
                file.createNewFile();
                FileOutputStream ostream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.close();
                Toast.makeText(getApplicationContext(), getString(R.string.SavedPhotoSuccessfully), Toast.LENGTH_LONG).show();
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
                Random random = new Random();
                int i = random.nextInt(5);
                if (i < 1 && myHelper.loadIntData("review" + myGlobal.packageName) != 1) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            alert(getString(R.string.text_gotoreview));
                        }
                    }, 8000);
                } else if (i < 2 && !Helper.isHor(this)) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadAdmobRectView();
                        }
                    }, 8000);
                } else if (i < 4) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showInterstitial();
                        }
                    }, 8000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Storing 1 under "review" plus the package name suppresses the later review prompts in
     * mUpdateTimeTask and savePhoto.
     */
    void gotoReview() {
        myGlobal.alertPrompted = false;
        myHelper.saveIntData("review" + myGlobal.packageName, 1);
        Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
        Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(i);
    }


    @Override
    public void onSuccess(Object msg) {
        // Ends the caching request so cacheMp3 may start the next one.
        isCachingMp3 = false;
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        FirebaseCrash.log(getPackageName() + " Player on Low Memory");
    }

    @Override
    public void onFailed(Object msg) {
        // A failed caching request also clears the flag, so cacheMp3 can try again for a later
        // song.
        isCachingMp3 = false;
    }

    /**
     * Returns the system's low-memory flag and logs the available memory. Shifting right by 10
     * turns bytes into KiB, so 1,048,576 >> 10 = 1024.
     */
    private boolean displayBriefMemory() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        Log.i("PlayerActivity", "系统剩余内存:" + (info.availMem >> 10) + "k");
        FirebaseCrash.log(getPackageName() + " Current Memory " + (info.availMem >> 10) + "k");
        return info.lowMemory;
    }

    private GoogleApiClient client;
}
