/*
 * Robolectric tests of LyricUtil: time-tag parsing, loadLyric's splitting of lines with end times,
 * readLyric's offsets and durations, and a server match that records the lyric id. The helpers
 * write a temporary UTF-8 .lrc file and flatten the entries to one string, so a single assert
 * checks both order and times.
 */
package com.elnolia.lyric;

import static org.junit.Assert.*;

import com.elnolia.entity.LyricEntity;
import com.elnolia.main.AppHost;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LyricParseTest {
	@Before
	public void setUp() throws Exception {
		AppHost.resetGlobal().App = "ExampleGuZheng";
	}

	/**
	 * Each call creates a new temp file. The returned path is what LyricUtil reads.
	 */
	private String file(String text) throws Exception {
		File f = File.createTempFile("lyric", ".lrc");
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f.getPath();
	}

	private String dump(List<LyricEntity> list) {
		StringBuilder sb = new StringBuilder();
		// Each entry becomes begin-end text|. An end of 0 marks the last line of loadLyric's
		// output.
		for (LyricEntity e : list) sb.append(e.getBegintime()).append('-').append(e.getEndtime()).append(' ').append(e.getLrc()).append('|');
		return sb.toString();
	}

	@Test
	public void parseTimeFormats() {
		// A two-digit fraction is hundredths and a three-digit fraction is milliseconds. A single
		// digit "5" counts as 50 ms, so 01:05.5 gives 65050. Sixty seconds, a non-numeric tag or a
		// four-part tag gives -1.
		assertEquals(65000, LyricUtil.parseTime("01:05"));
		assertEquals(65250, LyricUtil.parseTime("01:05.25"));
		assertEquals(65250, LyricUtil.parseTime("01:05.250"));
		assertEquals(65050, LyricUtil.parseTime("01:05.5"));
		assertEquals(-1, LyricUtil.parseTime("01:60.00"));
		assertEquals(-1, LyricUtil.parseTime("ar:Name"));
		assertEquals(-1, LyricUtil.parseTime("1:2:3:4"));
	}

	/** parseLine: tag groups, metadata, empty and end lines, sorted with end times. */
	@Test
	public void loadLyricParsesLines() throws Exception {
		// Two tags on one line make two entries, and a tag-only line gives the placeholder.
		// ---END--- becomes the thanks line with end 0. After sorting by begin, each end is the
		// next begin minus 1; for example, Hi at 1000 ends at 4999.
		List<LyricEntity> list = LyricUtil.loadLyric(file("[ar:Someone]\n[00:01.00][00:05.00]Hi[00:09.00]Bye\n[00:07.00]\n[00:11.00]---END---\n"), "x");
		assertEquals("1000-4999 Hi|5000-6999 Hi|7000-8999 ●●●●●●|9000-10999 Bye|11000-0 * 谢谢欣赏晨曦音乐！*|", dump(list));
		// A missing file gives an empty list, not null.
		assertTrue(LyricUtil.loadLyric("/nonexistent.lrc", "x").isEmpty());
	}

	/** First line at 0, tag-only line a placeholder, two-field tag skipped, gaps; empty and untagged lines skipped. */
	@Test
	public void readLyricRules() throws Exception {
		// The ti line starts at 0 and lasts until 2000. Each timeline is the next begin minus this
		// begin. The final line B has no successor and is absent from the result.
		List<LyricEntity> list = LyricUtil.readLyric(file("[ti:Title]\n[00:02.00][00:04.00]A\n[00:03.00]\n[00:05]skip\n[00:06.00]B\n"));
		StringBuilder sb = new StringBuilder();
		for (LyricEntity e : list) sb.append(e.getBegintime()).append('+').append(e.getTimeline()).append(' ').append(e.getLrc()).append('|');
		assertEquals("0+2000 ti:Title|2000+1000 A|3000+1000 ●●●●●●|4000+2000 A|", sb.toString());
		// Blank and untagged lines are dropped, and the final line B is again absent, which leaves
		// T and A.
		assertEquals(2, LyricUtil.readLyric(file("[00:00.00]T\n[00:01.00]A\n\nplain\n[00:02.00]B\n")).size());
		assertTrue(LyricUtil.readLyric("/nonexistent.lrc").isEmpty());
	}

	/** The match answer: lines, the L@ id recorded and saved, the thanks line last; no match, no lines. */
	@Test
	public void matchResponse() throws Exception {
		AppHost.startServer();
		// The expected entries end with a placeholder from 12000 whose end, 7000, is below its
		// begin, followed by the thanks line from 7000 to 12000.
		List<LyricEntity> list = LyricUtil.getMatchLyricFromServer("ExampleGuZheng", "12", "1001");
		assertEquals("500-1999 梅花一弄|2000-3999 寒枝初放|4000-5999 梅花二弄|6000-7999 清香远送|8000-9999 梅花三弄|"
				+ "10000-11999 傲雪凌霜|12000-7000 ●●●●●●|7000-12000 Thanks for listening|", dump(list));
		assertEquals(",1002", Global.getInstance().displayedLRCs);
		assertEquals(",1002", Helper.readFileAsString("displayedLRCs"));
		// Song 100 has no match on the server, so the list is empty.
		assertTrue(LyricUtil.getMatchLyricFromServer("ExampleGuZheng", "100", "").isEmpty());
	}
}
