package com.elnolia.lyric;

import android.util.Log;

import com.elnolia.entity.LyricEntity;
import com.elnolia.main.AppExtend;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;
import com.elnolia.main.R;
import com.elnolia.service.MatchLRCService;
import com.elnolia.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses bracketed LRC lines from a local file, a server file, or a server match response.
 */
public class LyricUtil2 {
	/**
	 * Captures the text inside each bracket pair lazily: "[00:12.50]Hi" yields "00:12.50".
	 */
	private static final Pattern pattern = Pattern
			.compile("(?<=\\[).*?(?=\\])");
	public static List<LyricEntity> getMatchLyricFromServer(String App,String MediaDuration,String displayedLRCs){
		List<LyricEntity> list = new ArrayList<LyricEntity>();
		MatchLRCService myLRCService = new MatchLRCService();
		String LRCSContent = myLRCService.getMatchLRC(App,MediaDuration,displayedLRCs);
		if( LRCSContent != null  && LRCSContent.length() != 0){
			// The response carries a literal backslash followed by n instead of real line breaks.
			String[] LRCArray = LRCSContent.split("\\\\n");

			for(int i=0;i<LRCArray.length;i++)
			{
				String LRC = LRCArray[i].replace("\\r", "");
				LRC = LRC.replace("\\", "");
				

				// "L@" lines are ids, not lyrics. They are appended comma-separated to
				// displayedLRCs and saved.
				if (LRC.contains("L@")){
					Global myGlobal = Global.getInstance();
					myGlobal.displayedLRCs = String.format("%s,%s", myGlobal.displayedLRCs, LRC.replace("L@", ""));
					Helper.writeStringAsFile(myGlobal.displayedLRCs, "displayedLRCs");
				}
				else{
					boolean isLastLines = false;
					// Only the second-to-last element can be flagged, and only when the array has
					// at least eight elements.
					if(i>5 && i == LRCArray.length - 2){
						isLastLines = true;
					}
					parseLine(LRC, list,"",isLastLines);
				}
				
			}
			
			Collections.sort(list, new Comparator<LyricEntity>() {
				@Override
				public int compare(LyricEntity o1, LyricEntity o2) {
					return (int) (o1.getBegintime() - o2.getBegintime());
				}
			});
			int size = list.size();
			for (int i = 0; i < size; i++) {
				LyricEntity next = null;
				if (i + 1 < size) {
					next = list.get(i + 1);
				}
				LyricEntity now = list.get(i);
				
				if (next != null) {
					now.setEndtime(next.getBegintime() - 1);
				} else {
					// MediaDuration is in seconds. "240" ends the last line at 235000 ms, and the
					// thanks line then runs from 235000 to 240000.
					now.setEndtime((Long.parseLong(MediaDuration) - 5)*1000);
					
				}
			}
			// Added after sorting, so it is always last.
			LyricEntity thanksEntity = new LyricEntity();
			thanksEntity.setBegintime((Long.parseLong(MediaDuration) - 5)*1000);
			thanksEntity.setEndtime(Long.parseLong(MediaDuration)*1000);
			thanksEntity.setLrc(AppExtend.context.getString(R.string.ThanksFor));
			list.add(thanksEntity);			
		}
		return list;
		
	}
	
	public static List<LyricEntity> loadLyricFromServer(String file,String name,String App){
		List<LyricEntity> list = new ArrayList<LyricEntity>();
		HttpURLConnection con = null;
		try
		{ 
			String url =  Global.getInstance().serverURL+"Product/app/"+App+"/lrc"+Helper.getValidLRCLang()+"/" + file;
			con = (HttpURLConnection)new URL(url).openConnection(); 
			con.connect();
			// Any response other than 200, or an I/O error, gives an empty list.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					parseLine(line.trim(), list,name,false);
					// The cached copy joins trimmed lines with no line breaks.
					stringBuilder.append((line.trim()));
					
				}
				bufferedReader.close();
				Helper.writeStringAsFile(stringBuilder.toString(), file);
				Collections.sort(list, new Comparator<LyricEntity>() {
					@Override
					public int compare(LyricEntity o1, LyricEntity o2) {
						return (int) (o1.getBegintime() - o2.getBegintime());
					}
				});
				int size = list.size();
				for (int i = 0; i < size; i++) {
					LyricEntity next = null;
					if (i + 1 < size) {
						next = list.get(i + 1);
					}
					LyricEntity now = list.get(i);
					// Each end time is 1 ms before the next start. The last entry's end time is
					// not set here.
					if (next != null) {
						now.setEndtime(next.getBegintime() - 1);
					}
				}
				return list;
			}
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return list;
	}
	
	/**
	 * Never returns null. It returns an empty list for a missing file and whatever was parsed
	 * before an I/O error.
	 */
	public static List<LyricEntity> loadLyric(String file,String name) {
		List<LyricEntity> list = new ArrayList<LyricEntity>();
		BufferedReader br = null;
		FileInputStream stream = null;
		File saveFile = new File(file);
		if (!saveFile.exists()) {
			return list;
		}
		try {  
	         stream=new FileInputStream(saveFile);
	         String enString=FileUtil.getFileEncoder(file);
	         br =new BufferedReader(new InputStreamReader(stream, enString));
	         String line = null;
			while ((line = br.readLine()) != null) {
				parseLine(line.trim(), list,name,false);
			}
			Collections.sort(list, new Comparator<LyricEntity>() {

				@Override
				public int compare(LyricEntity o1, LyricEntity o2) {
					return (int) (o1.getBegintime() - o2.getBegintime());
				}
			});
			int size = list.size();
			for (int i = 0; i < size; i++) {
				LyricEntity next = null;
				if (i + 1 < size) {
					next = list.get(i + 1);
				}
				LyricEntity now = list.get(i);
				if (next != null) {
					now.setEndtime(next.getBegintime() - 1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
		}
		return list;
	}
	
	/**
	 * Text between tag groups belongs to the tags before it. "[00:01.00][00:05.00]Hi[00:09.00]Bye"
	 * gives "Hi" at 1000 and 5000, and "Bye" at 9000.
	 */
	private static void parseLine(String line, List<LyricEntity> list,String name
			,boolean isLastLines) {
		if (line.equals("")) {
			return;
		}
		Matcher matcher = pattern.matcher(line);
		List<String> pendingTags = new ArrayList<String>();
		int lastIndex = -1;
		int lastLength = -1;
		int index = -1;
		while (matcher.find()) {
			String s = matcher.group();
			// indexOf finds the first occurrence, so a repeated identical tag resolves to its
			// first position.
			index = line.indexOf("[" + s + "]");

			// The + 2 covers both brackets. Adjacent tags with no text between them keep
			// accumulating.
			if (lastIndex != -1 && index - lastIndex > lastLength + 2) {
				String content = line.substring(lastIndex + lastLength + 2,
						index);

				for (String timeTag : pendingTags) {
					long t = parseTime(timeTag);
					if (t != -1) {
						list.add(new LyricEntity(content, t));
					}
				}
				pendingTags.clear();
			}
			pendingTags.add(s);
			lastIndex = index;
			lastLength = s.length();
		}

		if (pendingTags.isEmpty() == false) {
			try {
				int length = lastLength + 2 + lastIndex;
				if (length > line.length()) {
					length = line.length();
				}
				String content = line.substring(length);
				for (String s : pendingTags) {
					long t = parseTime(s);

					// A metadata tag such as [ar:Name] with no trailing text parses to -1 and ends
					// the line.
					if (content.equals("") && t == -1) {
						return;
					}
					// An empty or placeholder line after 35 s shows promotional text with a chance
					// of 1 in the list size, which is 3 or 6. The flagged last line always shows
					// it. A second draw picks which text.
					if ((content.equals("")||content.equals("●●●●●●"))&&t> 1000 * 35) {
						Random rand = new Random();
						ArrayList ads = new ArrayList();
						ads.add("* 支持开发更好，去五星鼓励一下吧 *");
						ads.add("* "+AppExtend.context.getString(R.string.text_XuefengMusic)+" *");
						ads.add("* "+AppExtend.context.getString(R.string.text_XuefengMusic)+" *");

						if (Global.getInstance().installedDays>0)
						{
							//Ads
							ads.add(AppExtend.context.getString(R.string.text_support_author));
							ads.add(AppExtend.context.getString(R.string.text_support_author));
							ads.add(AppExtend.context.getString(R.string.text_support_author));
						}

						int adIndex = rand.nextInt(ads.size());
						if (adIndex != 0 && !isLastLines)
						{
							content = "●●●●●●";
						}else {
							
							int j = rand.nextInt(ads.size());
							content = ads.get(j).toString();
						}
						
					} else if (content.equals("")&&t!=-1) {
						content = "●●●●●●";
					}
					
					if (t != -1) {
						content = content.replace("---END---", "* 谢谢欣赏晨曦音乐！*");
						content = content.replace("---EDN---", "* 谢谢欣赏晨曦音乐！*");
						list.add(new LyricEntity(content, t));
					}
				}
			} catch (Exception e) {
				Log.e("LyricUtil2:", e.toString()+"");
			}

		}
		return;
	}

	/**
	 * Accepts "m:ss", "m:ss.xx" or "m:ss.xxx" and returns -1 for anything else.
	 */
	public static long parseTime(String time) {
		long millis = -1;
		String[] ss = time.split("\\:|\\.");
		if (ss.length >= 2) {
			if (ss.length == 2) {
				try {
					int min = Integer.parseInt(ss[0]);
					int sec = Integer.parseInt(ss[1]);
					if (min < 0 || sec < 0 || sec >= 60) {
						throw new RuntimeException("数字不合法!");
					}
					millis = (min * 60 + sec) * 1000L;
				} catch (Exception e) {
				}
			} else if (ss.length == 3) {
				try {
					int min = Integer.parseInt(ss[0]);
					int sec = Integer.parseInt(ss[1]);
					int mm = Integer.parseInt(ss[2]);
					if (min < 0 || sec < 0 || sec >= 60 || mm < 0 || mm > 999) {
						throw new RuntimeException("数字不合法!");
					}
					// Three digits become hundredths: "01:05.250" and "01:05.25" both give 65250,
					// and "01:05.5" gives 65050.
					if (mm > 99) {
						mm = mm / 10;
					}
					millis = (min * 60 + sec) * 1000L + mm * 10;
				} catch (Exception e) {
				}
			}
		}
		return millis;

	}
}
