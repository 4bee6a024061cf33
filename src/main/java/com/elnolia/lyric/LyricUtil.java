/*
 * Lyrics are turned into lists of timed LyricEntity items by one of two parsers, and the loaders
 * then wrap those lists in MusicLyric objects. readLyric splits each line on brackets itself,
 * fills a time-keyed TreeMap and gives every entry a timeline, the gap to the next entry.
 * loadLyric, loadLyricFromServer and getMatchLyricFromServer instead feed each line to the shared
 * parseLine and parseTime, then sort by begin time and set each end time to one millisecond before
 * the next start. The match path also appends ids to Global.displayedLRCs and saves that string.
 */
package com.elnolia.lyric;

import android.util.Log;

import com.elnolia.entity.LyricEntity;
import com.elnolia.entity.MusicLyric;
import com.elnolia.entity.REMusicInfo;
import com.elnolia.main.AppExtend;
import com.elnolia.main.Global;
import com.elnolia.main.Helper;
import com.elnolia.main.R;
import com.elnolia.service.MatchLRCService;
import com.elnolia.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that read .lrc files from a folder, turn them into timed entries, and pick a
 * lyric whose length is closest to a track's length. It also parses bracketed LRC lines from a
 * local file, a server file, or a server match response.
 */
public class LyricUtil {
	/**
	 * Folder from Helper.getPackageFolder; loaders add file names to such a path directly, so a
	 * path needs its trailing separator.
	 */
	public static final String LYRIC_PATH = Helper.getPackageFolder();
	public static final String LYRIC_BACKUP_PATH = Helper.getPackageFolder()+"base/";
	/**
	 * Each .lrc file under path that readLyric can parse becomes one MusicLyric, sorted by total
	 * length so the shortest comes first.
	 */
	public static List<MusicLyric> loadLyricsByList(String path){
		List<MusicLyric> musicLyrics =new ArrayList<MusicLyric>();
		File file=new File(path);
		String[] paths=file.list();
		if(paths==null||paths.length==0){
			return musicLyrics;
		}
		for(String fileName:paths){
			if(fileName.endsWith(".lrc")){
				List<LyricEntity> entities=readLyric(path+fileName);
				if(entities!=null&&entities.size()>0){
					MusicLyric lyric=new MusicLyric();
					LyricEntity lyricEntity=entities.get(entities.size()-1);
					// readLyric leaves out the final tag's entry, so begin plus timeline of the
					// last kept entry equals the final tag's time: tags at 0, 5000 and 9000 give
					// 5000 + 4000 = 9000.
					lyric.setCountTime(lyricEntity.getBegintime()+lyricEntity.getTimeline());
					lyric.setEntities(entities);
					// Spaces are removed before the extension is cut, so the name matches the keys
					// that loadLyrics and loadSingleLrc build.
					fileName=fileName.replaceAll(" ", "");
					fileName = fileName.substring(0,fileName.lastIndexOf(".lrc"));
					lyric.setName(fileName);
					musicLyrics.add(lyric);
				}
			}
		}
		Collections.sort(musicLyrics,  new Comparator<MusicLyric>() {
			@Override
			public int compare(MusicLyric o1, MusicLyric o2) {
				return (int) (o1.getCountTime()-o2.getCountTime());
			}
		});
		return musicLyrics;
	}
	
	/**
	 * Same folder scan as loadLyricsByList, but it parses through loadLyric and keys the result by
	 * the spaceless name; two files that differ only in spaces share a key, and the later one
	 * replaces the earlier.
	 */
	public static Map<String ,MusicLyric> loadLyrics(String path){
		File file=new File(path);
		String[] paths=file.list();
		Map<String ,MusicLyric> map=new HashMap<String, MusicLyric>();
		if(paths==null){
			return map;
		}
		for(String fileName:paths){
			if(fileName.endsWith(".lrc")){
				// 去掉后缀名
				String name = fileName.substring(0,
						fileName.lastIndexOf(".lrc"))
						.replaceAll(" ", "");
				List<LyricEntity> entities=loadLyric(path+fileName, name);
				if(entities!=null&&entities.size()>0){
					MusicLyric lyric=new MusicLyric();
					LyricEntity lyricEntity=entities.get(entities.size()-1);
					lyric.setCountTime(lyricEntity.getBegintime()+lyricEntity.getTimeline());
					lyric.setEntities(entities);
					lyric.setName(name);
					map.put(name, lyric);
				}
			}
		}
		return map;
	}
	/**
	 * 加载单纯的一条lrc歌词
	 */
	public static MusicLyric loadSingleLrc(String path,String lrcName,String App){
		// 去掉空格
		String name = lrcName.replaceAll(" ", "");
		// loadLyric returns an empty list, not null, for a missing file, so an empty result here
		// means "not found locally" and triggers the server download.
		List<LyricEntity> entities = loadLyric(path + name + ".lrc", name);
		
		if (entities.size() == 0) {
			entities = loadLyricFromServer(name + ".lrc", name,App);
		}
		
		MusicLyric lyric = new MusicLyric();
		if (entities != null && entities.size() > 0) {
			LyricEntity lyricEntity = entities.get(entities.size() - 1);
			lyric.setCountTime(lyricEntity.getBegintime()
					+ lyricEntity.getTimeline());
			lyric.setEntities(entities);
			lyric.setName(name);
		}
		// The flag is set even when neither source had entries, so the caller gets a MusicLyric
		// with no entities and no name.
		lyric.setLyric(true);
		return lyric;
	}
	/**
	 * 通过Server来搜索到匹配的LRC歌词文件。
	 */
	public static MusicLyric matchLric(String musicDuration,String displayedLRCs,String App){
		// musicDuration is a count of seconds as text; getMatchLyricFromServer parses it with
		// Long.parseLong when the server returns content.
		List<LyricEntity> entities = getMatchLyricFromServer(App, musicDuration, displayedLRCs);
		MusicLyric lyric = new MusicLyric();
		if (entities != null && entities.size() > 0) {
			LyricEntity lyricEntity = entities.get(entities.size() - 1);
			lyric.setCountTime(lyricEntity.getBegintime()
					+ lyricEntity.getTimeline());
			lyric.setEntities(entities);
		}
		return lyric;
	}
	/**
	 * Returns null when opening or reading fails, an empty list when the path is not a regular
	 * file, and otherwise entries in time order with timelines set.
	 */
	public static List<LyricEntity> readLyric(String file){
		TreeMap<Long, LyricEntity> lyricMap = new TreeMap<Long, LyricEntity>();  
		List<LyricEntity> lyricEntities=new ArrayList<LyricEntity>();
		FileInputStream stream=null;
		try {  
	         File saveFile = new File(file);  
	         if (!saveFile.isFile()) {  
	             return lyricEntities;  
	         }  
	         // FileUtil.getFileEncoder supplies the charset name, so files in more than one
	         // encoding can be read.
	         String enString=FileUtil.getFileEncoder(file);
	         stream=new FileInputStream(saveFile);
	         BufferedReader br=new BufferedReader(new InputStreamReader(stream,enString));
	          
	         int i=0;  
	         while (true) {  
	             String data = br.readLine();  
	             if (data == null) {
	                 break;  
	             }  
	             // Opening brackets are removed and closing ones become '@', so "[01:05.30]Hello"
	             // splits into "01:05.30" and "Hello", and "[00:10.00][00:20.00]Hi" splits into
	             // two times plus "Hi".
	             data = data.replace("[", "");  
	             data = data.replace("]", "@");  
	             String splitdata[] = data.split("@");  
	             String lrcContenet = splitdata[splitdata.length - 1];  
	             // The first line is always stored at time 0 with its last segment as text,
	             // whatever tag it carries; a later line tagged exactly 0 replaces it in the map.
	             if (i == 0) {  
	                 LyricEntity lyricItem = new LyricEntity();  
	                 lyricItem.setBegintime(0);  
	                 lyricItem.setLrc(lrcContenet);  
	                 lyricMap.put(Long.valueOf(0), lyricItem);  
	                 i++;  
	                 continue;  
	             }  
	             // A line with only a tag splits into one part and gets the placeholder text. An
	             // empty or untagged line is skipped.
	             if (splitdata.length != 1) {  
	                 // Every segment but the last is a time tag, and each one gets a copy of the
	                 // same text.
	                 for (int j = 0; j < splitdata.length - 1; j++) {  
	                     String tmpstr = splitdata[j];  
	                     tmpstr = tmpstr.replace(":", ".");  
	                     tmpstr = tmpstr.replace(".", "@");  
	                     String timedata[] = tmpstr.split("@");  
	                     // A tag with no ':' or '.' stops parsing at once and returns the result
	                     // list, which is still empty at this point.
	                     if (timedata.length < 2) {  
	                         return lyricEntities;  
	                     }  
	                      
	                     try {
							long m = Long.parseLong(timedata[0]);
							long s = Long.parseLong(timedata[1]);
							// A tag with only minutes and seconds has no third field, so the index
							// throws and the catch below skips that tag.
							long ms = Long.parseLong(timedata[2]);
							// The third field counts hundredths, or thousandths when it has three
							// digits: "01:05.30" and "01:05.300" give (60 + 5) * 1000 + 300 = 65300 ms.
							long currTime = (m * 60 + s) * 1000 + (timedata[2].length() > 2 ? ms : ms * 10);
							LyricEntity lyricItem = new LyricEntity();
							lyricItem.setBegintime(currTime);
							lyricItem.setLrc(lrcContenet);
							lyricMap.put(Long.valueOf(currTime), lyricItem);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	                 }  
	                   
	             } else {  
	                 // The single segment is the tag itself, because a trailing empty string is
	                 // dropped by split.
	                 String tmpstr = splitdata[0];  
	                 tmpstr = tmpstr.replace(":", ".");  
	                 tmpstr = tmpstr.replace(".", "@");  
	                 String timedata[] = tmpstr.split("@");  
	                 if (timedata.length < 2) {  
	                     continue;  
	                 } 
	                 try {
						long m = Long.parseLong(timedata[0]);
						long s = Long.parseLong(timedata[1]);
						long ms = Long.parseLong(timedata[2]);
						long currTime = (m * 60 + s) * 1000 + (timedata[2].length() > 2 ? ms : ms * 10);
						LyricEntity lyricItem = new LyricEntity();
						lrcContenet = "●●●●●●";
						lyricItem.setBegintime(currTime);
						lyricItem.setLrc(lrcContenet);
						lyricMap.put(Long.valueOf(currTime), lyricItem);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	             i++;  
	         }  
	      } catch (FileNotFoundException e) {  
	         return null;  
	       } catch (IOException e) {  
	         return null;  
	       } finally {
	         try {
	             if (stream != null) {
	                 stream.close();
	             }
	         } catch (IOException e) {
	         }
	       }
	       // TreeMap keys come in ascending order, and each entry is added only once its successor
	       // is known; the final entry has no successor and is left out.
	       Set<Long> keySet = lyricMap.keySet();  
	       LyricEntity oldval = null;  
	       int index = 0;  
	       for (Iterator<Long> iterator = keySet.iterator(); iterator.hasNext();) {  
	         Object key = iterator.next();  
	         LyricEntity entity = lyricMap.get(key);  
	         if (oldval == null) {  
	             oldval = entity;  
	             continue;  
	         }  
	          LyricEntity lyricItem = new LyricEntity();  
	          // The map's own object is reused and given its timeline, so no new entity is
	          // actually kept.
	          lyricItem = oldval;  
	          lyricItem.setTimeline((entity.getBegintime() - oldval  
	                  .getBegintime()));  
	          lyricEntities.add(lyricItem);  
	          oldval = entity;  
	          index++;  
	      }  
	     
	     return lyricEntities;
	}

	/**
	 * Keeps lyrics whose total length lies within offset ms of musicTime: a 200000 ms track with a
	 * 30000 ms offset keeps a 215000 ms lyric but drops a 240000 ms one.
	 */
	private static List<MusicLyric> iterationLyric(List<MusicLyric> srcLyrics,int musicTime,int offset){
		List<MusicLyric> newLyrics=new ArrayList<MusicLyric>();
		for(MusicLyric musicLyric:srcLyrics){
			int diff =(int)Math.abs(musicTime-musicLyric.getCountTime());
			if(diff>=0&&diff<=offset){
				newLyrics.add(musicLyric);
			}
		}
		return newLyrics;
	}
	/**
	 * Picks a random lyric whose length is near the track's length, widening the window until one
	 * fits.
	 */
	public static MusicLyric searchLyric(REMusicInfo musicInfo, List<MusicLyric> lyrics) {
		List<MusicLyric> musicLyrics=new ArrayList<MusicLyric>();
		int offset=30*1000;//初始误差30秒
		int musicTime = musicInfo.getMusicTime();
		// At most lyrics.size() rounds, with windows of 30, 45, 60 seconds and so on; an empty
		// list skips the loop.
		for(int i=0;i<lyrics.size();i++){
			musicLyrics=iterationLyric(lyrics, musicTime, offset);
			if(musicLyrics.size()>0){
				break;
			}else{
				offset+=15*1000;//每次增加15秒，等下次再找
			}
		}
		int maxIndex=musicLyrics.size()-1;
		// When nothing matched, maxIndex is -1 and the rounded product can be -1, which is then
		// raised to 0.
		int index=(int)Math.round(Math.random()*maxIndex);
		if(index<0){
			index=0;
		}
		// With matches, the random index is always in range. With none, index is 0, so the first
		// lyric is returned when the list has two or more items, and null otherwise.
		return index<musicLyrics.size()?musicLyrics.get(index):(musicLyrics.size()>0?musicLyrics.get(index-1):(index<lyrics.size()-1?lyrics.get(index):null));
		
	}

	/**
	 * Captures the text between each '[' and the next ']' without the brackets, so "[01:05.30]"
	 * yields "01:05.30".
	 */
	private static final Pattern pattern = Pattern
			.compile("(?<=\\[).*?(?=\\])");
	public static List<LyricEntity> getMatchLyricFromServer(String App,String MediaDuration,String displayedLRCs){
		List<LyricEntity> list = new ArrayList<LyricEntity>();
		MatchLRCService myLRCService = new MatchLRCService();
		String LRCSContent = myLRCService.getMatchLRC(App,MediaDuration,displayedLRCs);
		if( LRCSContent != null  && LRCSContent.length() != 0){
			// The regex matches a literal backslash followed by 'n', so the response carries
			// escaped line breaks as text and not real newlines.
			String[] LRCArray = LRCSContent.split("\\\\n");

			for(int i=0;i<LRCArray.length;i++)
			{
				// Literal "\r" sequences and then all remaining backslashes are removed before a
				// line is looked at.
				String LRC = LRCArray[i].replace("\\r", "");
				LRC = LRC.replace("\\", "");
				

				// Lines marked "L@" carry an id, not lyric text; it is appended to the
				// comma-separated Global.displayedLRCs, which is then written to the
				// "displayedLRCs" file.
				if (LRC.contains("L@")){
					Global myGlobal = Global.getInstance();
					myGlobal.displayedLRCs = String.format("%s,%s", myGlobal.displayedLRCs, LRC.replace("L@", ""));
					Helper.writeStringAsFile(myGlobal.displayedLRCs, "displayedLRCs");
				}
				else{
					boolean isLastLines = false;
					// Only the second-to-last line of a response longer than six lines counts as
					// last, and that alone changes how parseLine fills empty text.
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
					// Each entry ends one millisecond before the next begins.
					now.setEndtime(next.getBegintime() - 1);
				} else {
					// The last entry ends five seconds before the track's end: a duration of "240"
					// gives 235000 ms. A non-numeric duration throws NumberFormatException, which
					// this method does not catch.
					now.setEndtime((Long.parseLong(MediaDuration) - 5)*1000);
					
				}
			}
			// A closing entry from the ThanksFor string resource fills the last five seconds,
			// 235000 to 240000 ms in that example.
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
			// The URL is the server base, the app name, "lrc" plus the language from
			// Helper.getValidLRCLang, and the file name.
			String url =  Global.getInstance().serverURL+"Product/app/"+App+"/lrc"+Helper.getValidLRCLang()+"/" + file;
			con = (HttpURLConnection)new URL(url).openConnection(); 
			con.connect();
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				StringBuilder stringBuilder = new StringBuilder();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					parseLine(line.trim(), list,name,false);
					// Lines are joined with no separator, so the copy saved by
					// Helper.writeStringAsFile holds no line breaks.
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
					// The final entry is left without an end time here, unlike in the match path.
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
		// A non-OK response gives an empty list; an I/O error partway through returns whatever was
		// parsed so far, unsorted.
		return list;
	}
	
	public static List<LyricEntity> loadLyric(String file,String name) {
		List<LyricEntity> list = new ArrayList<LyricEntity>();
		BufferedReader br = null;
		FileInputStream stream = null;
		File saveFile = new File(file);
		// A missing file gives an empty list instead of null, which loadSingleLrc relies on.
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
	 * Adds one entry per valid time tag in line to list; name is not used in the parsing below.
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
			// indexOf finds the first place where the tag appears, so a tag repeated in the same
			// line resolves to that first place.
			index = line.indexOf("[" + s + "]");

			// Text exists between this tag and the previous one only when the gap is longer than
			// the previous tag plus its two brackets. In "[00:10.00]Hi[00:20.00]Yo" the second tag
			// sits at 12 > 0 + 8 + 2, so "Hi" goes to the first tag.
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

		// Tags still pending share the text after the last tag: "Yo" above, or "Hi" for both tags
		// of "[00:10.00][00:20.00]Hi".
		if (pendingTags.isEmpty() == false) {
			try {
				int length = lastLength + 2 + lastIndex;
				if (length > line.length()) {
					length = line.length();
				}
				String content = line.substring(length);
				for (String s : pendingTags) {
					long t = parseTime(s);

					// A tag with no text that is not a time, such as "[ar:Name]", ends parsing of
					// the whole line.
					if (content.equals("") && t == -1) {
						return;
					}
					// Empty or placeholder lines after 35 seconds are picked at random from a list
					// of three fixed lines, or six when Global.installedDays is positive.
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
						// A nonzero first draw keeps the placeholder. Otherwise, or on a flagged
						// last line, a second independent draw picks the text.
						if (adIndex != 0 && !isLastLines)
						{
							content = "●●●●●●";
						}else {
							
							int j = rand.nextInt(ads.size());
							content = ads.get(j).toString();
						}
						
					} else if (content.equals("")&&t!=-1) {
						// Empty lines at 35 seconds or earlier always get the placeholder.
						content = "●●●●●●";
					}
					
					if (t != -1) {
						// Both the "---END---" and "---EDN---" markers are replaced by a fixed
						// closing line.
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
	 * Returns -1 for any malformed, negative or out-of-range tag. Two parts read as
	 * minutes:seconds, and three add a fraction whose values over 99 are cut to hundredths:
	 * "01:05.300" gives 65000 + 30 * 10 = 65300 and "01:05.3" gives 65030.
	 */
	public static long parseTime(String time) {
		long millis = -1;
		// ':' and '.' split alike, so "1.05.30" parses the same as "1:05.30", and four or more
		// parts give -1.
		String[] ss = time.split("\\:|\\.");
		if (ss.length >= 2) {
			if (ss.length == 2) {
				try {
					int min = Integer.parseInt(ss[0]);
					int sec = Integer.parseInt(ss[1]);
					// Seconds of 60 or more, and fractions over 999, throw here and the empty
					// catch turns them into -1.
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
