package com.elnolia.main;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnolia.entity.REMusicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * 铃声剪切: the user picks a start and an end (in seconds) within the cached song, and Save
 * writes that span into the Ringtones folder and registers it as a ringtone.
 */
public class FileCutActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    private REMusicInfo musicInfo;
    private SeekBar sbStart, sbEnd;
    private TextView tvStart, tvEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filecut);
        musicInfo = getIntent().getParcelableExtra("musicInfo");
        int seconds = musicInfo.getMusicTime() / 1000;
        ((TextView) findViewById(R.id.cut_name)).setText(musicInfo.getMusicName());
        ((TextView) findViewById(R.id.cut_length)).setText(getString(R.string.cut_length, format(seconds)));
        tvStart = (TextView) findViewById(R.id.cut_startLabel);
        tvEnd = (TextView) findViewById(R.id.cut_endLabel);
        sbStart = (SeekBar) findViewById(R.id.cut_start);
        sbEnd = (SeekBar) findViewById(R.id.cut_end);
        sbStart.setMax(seconds);
        sbEnd.setMax(seconds);
        sbEnd.setProgress(seconds);
        sbStart.setOnSeekBarChangeListener(this);
        sbEnd.setOnSeekBarChangeListener(this);
        updateLabels();
        findViewById(R.id.cut_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static String format(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private void updateLabels() {
        tvStart.setText(getString(R.string.cut_startLabel, format(sbStart.getProgress())));
        tvEnd.setText(getString(R.string.cut_endLabel, format(sbEnd.getProgress())));
    }

    private void save() {
        int start = sbStart.getProgress();
        int end = sbEnd.getProgress();
        if (end <= start) {
            Toast.makeText(this, R.string.cut_endNotAfterStart, Toast.LENGTH_LONG).show();
            return;
        }
        File source = new File(musicInfo.getMusicPath());
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        String title = musicInfo.getMusicName() + "_" + start + "-" + end;
        File target = new File(folder, title + ".mp3");
        // The span is cut at byte offsets proportional to time. An MP3 is a stream of frames and
        // players resync on the next frame header, so a cut at arbitrary bytes plays well enough
        // (ID3 tags and variable bit rates make the times approximate).
        long length = source.length();
        long from = length * start * 1000 / musicInfo.getMusicTime();
        long left = length * end * 1000 / musicInfo.getMusicTime() - from;
        try {
            folder.mkdirs();
            RandomAccessFile in = new RandomAccessFile(source, "r");
            FileOutputStream out = new FileOutputStream(target);
            try {
                in.seek(from);
                byte[] buffer = new byte[8192];
                int n;
                while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, n);
                    left -= n;
                }
            } finally {
                out.close();
                in.close();
            }
            // MediaStore refuses a _data path from the app; the scan enters the file, and the
            // Ringtones folder makes it a ringtone.
            MediaScannerConnection.scanFile(this, new String[]{target.getAbsolutePath()}, new String[]{"audio/mpeg"}, null);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.cut_failed, e.getMessage()), Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.cut_saved, target.getAbsolutePath()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateLabels();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
