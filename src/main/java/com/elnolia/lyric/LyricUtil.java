package com.elnolia.lyric;

import com.elnolia.entity.LyricEntity;
import com.elnolia.entity.MusicLyric;
import com.elnolia.entity.REMusicInfo;
import com.elnolia.main.Helper;
import com.elnolia.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Static helpers that read .lrc files from a folder, turn them into timed entries, and pick a
 * lyric whose length is closest to a track's length.
 */
public class LyricUtil {
	public static final String LYRIC_PATH = Helper.getPackageFolder();
	public static final String LYRIC_BACKUP_PATH = Helper.getPackageFolder()+"base/";
	/**
	 * Returns an empty list when the folder is missing or empty. The path is joined to file names
	 * directly, so it must end with a separator.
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
					// In readLyric's result the last entry's begin time plus its gap equals the
					// last tag time in the file. Tags 0, 12000 and 15000 give a total of 12000 +
					// 3000 = 15000 ms.
					lyric.setCountTime(lyricEntity.getBegintime()+lyricEntity.getTimeline());
					lyric.setEntities(entities);
					// Spaces are removed before the extension is cut, so "My Song.lrc" is named
					// "MySong".
					fileName=fileName.replaceAll(" ", "");
					fileName = fileName.substring(0,fileName.lastIndexOf(".lrc"));
					lyric.setName(fileName);
					musicLyrics.add(lyric);
				}
			}
		}
		// Shortest lyric first, ordered by total time.
		Collections.sort(musicLyrics,  new Comparator<MusicLyric>() {
			@Override
			public int compare(MusicLyric o1, MusicLyric o2) {
				return (int) (o1.getCountTime()-o2.getCountTime());
			}
		});
		return musicLyrics;
	}
	
	/**
	 * Keyed by name with spaces removed. Two files that compact to the same name keep only the
	 * later one.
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
				List<LyricEntity> entities=LyricUtil2.loadLyric(path+fileName, name);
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
		List<LyricEntity> entities = LyricUtil2.loadLyric(path + name + ".lrc", name);
		
		if (entities.size() == 0) {
			entities = LyricUtil2.loadLyricFromServer(name + ".lrc", name,App);
		}
		
		MusicLyric lyric = new MusicLyric();
		if (entities != null && entities.size() > 0) {
			LyricEntity lyricEntity = entities.get(entities.size() - 1);
			lyric.setCountTime(lyricEntity.getBegintime()
					+ lyricEntity.getTimeline());
			lyric.setEntities(entities);
			lyric.setName(name);
		}
		lyric.setLyric(true);
		return lyric;
	}
	/**
	 * 通过Server来搜索到匹配的LRC歌词文件。
	 */
	public static MusicLyric matchLric(String musicDuration,String displayedLRCs,String App){
		List<LyricEntity> entities = LyricUtil2
				.getMatchLyricFromServer(App, musicDuration, displayedLRCs);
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
	 * Returns an empty list when the path is not a file and null on an I/O error. Each result
	 * entry holds the gap to the next tag time. The last tag therefore gets no entry of its own.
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
	         String enString=FileUtil.getFileEncoder(file);
	         stream=new FileInputStream(saveFile);
	         BufferedReader br=new BufferedReader(new InputStreamReader(stream,enString));
	          
	         int i=0;  
	         while (true) {  
	             String data = br.readLine();  
	             if (data == null) {
	                 break;  
	             }  
	             // Turns "[00:12.50][01:05.00]Hi" into "00:12.50@01:05.00@Hi". The last part is
	             // the text and the earlier parts are the tags.
	             data = data.replace("[", "");  
	             data = data.replace("]", "@");  
	             String splitdata[] = data.split("@");  
	             String lrcContenet = splitdata[splitdata.length - 1];  
	             // The first line is always stored at time 0 with its text, whatever its tag says.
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
	                 for (int j = 0; j < splitdata.length - 1; j++) {  
	                     String tmpstr = splitdata[j];  
	                     // ":" and "." both become separators, so "01:05.30" splits into 01, 05
	                     // and 30.
	                     tmpstr = tmpstr.replace(":", ".");  
	                     tmpstr = tmpstr.replace(".", "@");  
	                     String timedata[] = tmpstr.split("@");  
	                     if (timedata.length < 2) {  
	                         return lyricEntities;  
	                     }  
	                      
	                     try {
							long m = Long.parseLong(timedata[0]);
							long s = Long.parseLong(timedata[1]);
							// A two-field tag such as "01:05" has no third part. The exception is
							// caught and that tag is skipped.
							long ms = Long.parseLong(timedata[2]);
							// The third field counts hundredths, or thousandths when it has three
							// digits: "01:05.30" and "01:05.300" give (60 + 5) * 1000 + 300 = 65300 ms.
							long currTime = (m * 60 + s) * 1000 + (timedata[2].length() > 2 ? ms : ms * 10);
							LyricEntity lyricItem = new LyricEntity();
							lyricItem.setBegintime(currTime);
							lyricItem.setLrc(lrcContenet);
							// Sorted by time. A repeated time replaces the earlier entry,
							// including the header at 0.
							lyricMap.put(Long.valueOf(currTime), lyricItem);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	                 }  
	                   
	             } else {  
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
	       // Each entry takes the gap to the next key. The result has one entry fewer than the
	       // map.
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
	          lyricItem = oldval;  
	          lyricItem.setTimeline((entity.getBegintime() - oldval  
	                  .getBegintime()));  
	          lyricEntities.add(lyricItem);  
	          oldval = entity;  
	          index++;  
	      }  
	     
	     return lyricEntities;
	}

	private static List<MusicLyric> iterationLyric(List<MusicLyric> srcLyrics,int musicTime,int offset){
		List<MusicLyric> newLyrics=new ArrayList<MusicLyric>();
		for(MusicLyric musicLyric:srcLyrics){
			// Distance in ms between the track length and the lyric's total time.
			int diff =(int)Math.abs(musicTime-musicLyric.getCountTime());
			if(diff>=0&&diff<=offset){
				newLyrics.add(musicLyric);
			}
		}
		return newLyrics;
	}
	/**
	 * Tolerance starts at 30 s and grows by 15 s per pass, with at most one pass per lyric. Three
	 * lyrics try 30, 45 and 60 s.
	 */
	public static MusicLyric searchLyric(REMusicInfo musicInfo, List<MusicLyric> lyrics) {
		List<MusicLyric> musicLyrics=new ArrayList<MusicLyric>();
		int offset=30*1000;//初始误差30秒
		int musicTime = musicInfo.getMusicTime();
		for(int i=0;i<lyrics.size();i++){
			musicLyrics=iterationLyric(lyrics, musicTime, offset);
			if(musicLyrics.size()>0){
				break;
			}else{
				offset+=15*1000;//每次增加15秒，等下次再找
			}
		}
		int maxIndex=musicLyrics.size()-1;
		// Math.round makes the ends half as likely. With 3 matches, indexes 0 and 2 each get 25%
		// and index 1 gets 50%.
		int index=(int)Math.round(Math.random()*maxIndex);
		// With no matches the index can round to -1.
		if(index<0){
			index=0;
		}
		// When nothing is in range, this returns the first lyric only if the list holds at least
		// two, else null.
		return index<musicLyrics.size()?musicLyrics.get(index):(musicLyrics.size()>0?musicLyrics.get(index-1):(index<lyrics.size()-1?lyrics.get(index):null));
		
	}
	
		
}
