/*
 * Shows the shared song list from the Global singleton and lets the user pick a song or switch
 * between the local and online lists. onCreate builds the views through intiView, which binds a
 * PlayListAdapter to Global.playlist. A row click hands the chosen index back to the calling
 * activity through setResult and then finishes. The playlist button swaps Global.playlist and the
 * adapter's list together, so both keep showing the same list. UpdateUIEvent, called through
 * maiApp.UpdateUIIF, recomputes how many rows are free and redraws the list; onDestroy empties the
 * Playlist singleton.
 */
package com.elnolia.main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crash.FirebaseCrash;
import com.elnolia.core.Playlist;
import com.elnolia.core.Song;

import java.util.ArrayList;
import java.util.Date;

public class PlayListActivity extends ListActivity implements maiApp.UpdateUIIF {
    static final int RC_REQUEST = 10001;
    public ArrayList<Song> songsList = new ArrayList<Song>();
    Global myGlobal = Global.getInstance();
    int position = 0;
    int mFirstItem = 0;
    int mFirstItemTop = 0;
    boolean isNetworkAvailable = true;
    private Context mContext;
    private TextView xueFengLogoTextView = null;

    private ProgressDialog progressDialog = null;
    private ListView songListView = null;
    private PlayListAdapter songListAdapter = null;
    private Button btnPlayer;
    private Button btnPlaylist;
    ImageView arrowImage;

    int mTank;
    int installedDays;
    Helper myHelper;
    maiApp myPurchaseApp;

    private boolean isIntent;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        setContentView(R.layout.playlist);
        // Keeps the screen on while this activity is in the foreground.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myHelper = new Helper(this,this);
        // Whole days between the first-run date stored by Helper and now.
        installedDays = Helper.getDaysDifference(myHelper.readFirstRunDate(), new Date());
        // Read once here; the adapter receives this value in intiView and keeps it, so a later
        // change in the network does not reach the rows.
        isNetworkAvailable = myHelper.isNetworkAvailable();
        // Must run before the listeners below are attached, because it assigns songListView,
        // btnPlayer and btnPlaylist; attaching a listener first would throw NullPointerException.
        intiView();
        songListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int songIndex = position;

                // Adapter positions match playlist indices one to one, because the ad rows take
                // the place of the songs at 78 and 156 rather than being inserted, so the row
                // position can be passed on as the song index.
                Intent in = new Intent(getApplicationContext(), PlayerActivity.class);
                in.putExtra("songIndex", songIndex);
                // The caller receives result code 100 with the extra "songIndex" in
                // onActivityResult once finish() returns to it.
                PlayListActivity.this.setResult(100, in);
                // Closing PlayListView
                finish();
            }
        });

        btnPlayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to the caller without setting a result.
                finish();
            }
        });
        btnPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isPlayFromLocal tells which list is showing now, and the button switches to the
                // other one. A switch to an empty local list is refused with a toast, and the
                // return leaves the flag unchanged.
                if (!myGlobal.isPlayFromLocal) {
                    if (myGlobal.LocalPlaylist.size() == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.NoMusic), Toast.LENGTH_LONG).show();
                        return;
                    } else{
                        myGlobal.playlist = myGlobal.LocalPlaylist;
                        btnPlaylist.setText(R.string.localsong);
                    }
                } else {
                    try {
                        myGlobal.playlist =myGlobal. onlineList;
                        btnPlaylist.setText(R.string.onlinesong);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // After a switch every song of the new list counts as free; for example, a local
                // list of 12 songs sets freeItemNumber to 12, so no row is drawn gray.
                myGlobal.freeItemNumber = myGlobal.playlist.size();
                // The flag is flipped only after a switch went through, so it keeps matching the
                // list held in myGlobal.playlist.
                myGlobal.isPlayFromLocal = myGlobal.isPlayFromLocal ? false : true;
                // The adapter keeps its own reference to a list, so it must be handed the newly
                // chosen one before it redraws.
                songListAdapter.setSongList(myGlobal.playlist);
                songListAdapter.notifyDataSetChanged();
            }
        });

        // Scrolls to the playing song only when its index lies inside the list; for example, index
        // 5 in a 3-song list is skipped.
        if (myGlobal.playlist.size() > myGlobal.CurrentSongIndex) {
            songListView.setSelection(myGlobal.CurrentSongIndex);
        }

        FirebaseCrash.log(getApplication().getPackageName() + " Playlist Activity created");
    }

    protected void onResume() {
        super.onResume();
        // onNewIntent sets isIntent and it is only cleared here, so it marks just the resume that
        // follows a new intent.
        if (isIntent) {
            isIntent = false;
        }
        // Paired with activityStopped in onPause, so AppExtend is told each time this screen
        // enters and leaves the foreground.
        AppExtend.activityStarted();
    }

    protected void onPause() {
        super.onPause();
        AppExtend.activityStopped();
    }

    protected void onNewIntent(Intent intent) {
        // 不销毁Activity,再次执行会执行该方法
        super.onNewIntent(intent);
        Log.i("test", "onNewIntent is working");
        // onResume runs after this method and resets the flag.
        isIntent = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Finds the views and binds the adapter to the same list object that myGlobal.playlist holds,
     * so changes to that list appear after notifyDataSetChanged. An empty list only raises a
     * toast; the adapter is still created, so the list view always has one.
     */
    private void intiView() {
        btnPlayer = (Button) findViewById(R.id.btnPlayer);
        btnPlaylist = (Button) findViewById(R.id.btnPlaylist);

        arrowImage = (ImageView) findViewById(R.id.arrowImage);
        xueFengLogoTextView = (TextView) findViewById(R.id.xueFengLogoTextView);

        xueFengLogoTextView.setTypeface(Global.getTypeFace(this));
        btnPlayer.setText(R.string.player);
        btnPlaylist.setText(R.string.onlinesong);
        xueFengLogoTextView.setText(R.string.text_XuefengMusic);
        btnPlaylist.setText(R.string.play_list);

        if (myGlobal.playlist.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.NoMusic), Toast.LENGTH_LONG).show();
        }

        songListAdapter = new PlayListAdapter(myGlobal.playlist, this, isNetworkAvailable);
        // android.R.id.list is the id ListActivity requires for its list view.
        songListView = (ListView) findViewById(android.R.id.list);
        songListView.setAdapter(songListAdapter);

    }

    void alert(String message) {
        // The alertPrompted flag in Global keeps at most one such dialog open, and each button
        // handler clears it so that the next alert can show.
        if (!myGlobal.alertPrompted) {
            myGlobal.alertPrompted = true;

            AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
            confirmationDialogBuilder.setMessage(message);
            confirmationDialogBuilder.setCancelable(true);

            // The buttons are chosen by comparing the message with the text of string resources; a
            // message that matches neither gets a dialog with no buttons.
            if (getString(R.string.text_youneedMmoney).equals(message)) {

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

            if (getString(R.string.text_spendMfor15item).equals(message)) {

                confirmationDialogBuilder.setNegativeButton(R.string.text_button_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myGlobal.alertPrompted = false;
                    }
                });
                confirmationDialogBuilder.setPositiveButton(R.string.text_button_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        myPurchaseApp.Consume(50);
                        myGlobal.alertPrompted = false;
                    }
                });
            }

            confirmationDialogBuilder.create().show();
        }
    }

    @Override
    public void UpdateUIEvent() {
        // The free row count comes from the value saved under "freeItemNumber", and 0 falls back
        // to tempItemNumber. A purchase overrides both: for example, saved 0 and temp 15 gives 15
        // when nothing is bought, while a bought app with 120 songs gives 120.
        myGlobal.freeItemNumber = myHelper.loadIntData("freeItemNumber");
        if (myGlobal.freeItemNumber == 0) {
            myGlobal.freeItemNumber = myGlobal.tempItemNumber;
        }
        if (myGlobal.isAlreadyBuy) {
            myGlobal.freeItemNumber = myGlobal.playlist.size();
        }

        // Rebinds the same adapter, restores the selection to the playing song and redraws, so the
        // gray and red colors follow the new free count.
        setListAdapter(songListAdapter);
        songListView.setSelection(myGlobal.CurrentSongIndex);
        songListAdapter.notifyDataSetChanged();
    }

    public void showProgress(String string) {
        // A single dialog is created on first use and reused by every call, with only its message
        // changing; dismissProgress hides it but keeps it for the next call.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable, so Back cannot close it and only dismissProgress does.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(string);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public boolean isGooglePlayAvailable() {
        // Only SUCCESS counts as available; any other result code, including one asking for an
        // update, gives false.
        int val = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return val == ConnectionResult.SUCCESS;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the Playlist singleton when this screen is destroyed, using the application
        // context stored in onCreate.
        Playlist.getInstance(mContext).clear();
    }

}
