/*
 * Persists one chosen music path as a small text file in a pinkapp folder on external storage, and
 * reads it back. writeMusicPath creates the folder and file on demand and overwrites their
 * content; readMusicPath reads the file through readFile and caches the result in musicPath.
 * uriExists separately checks a content URI by querying it for at least one row.
 */
package app.alert.device;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MusicPathStore {
	public final static String MEDIA_PATH = Environment.getExternalStorageDirectory()+"/";
	/**
	 * Both constants are fixed when the class loads, from the external storage directory at that
	 * moment.
	 */
	public final static String MUSIC_PATH = MEDIA_PATH + "pinkapp/";
	
	/**
	 * Last value read by readMusicPath; it stays empty until that method runs.
	 */
	public static String musicPath = "";
	
	/**
	 * path must not be null, since getBytes is called on it; the bytes use the platform default
	 * charset.
	 */
	public static void writeMusicPath(String path) {
		
		String fileName = "pinkapp_music_path.txt";
		
		File fileDir = new File(MUSIC_PATH);
		if (!fileDir.exists()){
			fileDir.mkdirs();
			Log.i("devlog", "!dir.exists");			
		}else {
			Log.i("devlog", "dir.exists");
		}
		
		File file= null;
		
		// If mkdirs failed, the folder is not a directory, file stays null and nothing is written.
		if (fileDir.isDirectory()){
			file = new File(MUSIC_PATH+fileName);
			if(!file.exists()){
				Log.i("devlog", "!file.exists");
				boolean created=false;
				try {
					created = file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					Log.i("devlog","파일생성 여부 = "+created);
				}				
			}else {
				Log.i("devlog", "file.exists");
			}
		}
		
		Log.d("devlog","MEDIA_PATH ="+MEDIA_PATH);
		Log.d("devlog","FILE_NAME ="+fileName);

	    byte[] byteData = path.getBytes();
		if(file == null || !file.exists() || byteData == null){
			Log.i("devlog", "파일에 쓸 내용이 없습니다.");		
		}else{
			FileOutputStream fos = null;

			try {
				// Opens without append, so each call replaces the whole previous content.
				fos = new FileOutputStream(file);
				try {
					fos.write(byteData);
	
					fos.flush();
				} finally {
					fos.close();
				}
				
				Log.i("devlog", "파일 쓰기 완료.");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * readFile already turns a missing or unreadable file into an empty string, so that case
	 * returns "" rather than null.
	 */
	public  static String readMusicPath(){
		
		 try {		
			 musicPath = readFile(new File(MUSIC_PATH+"pinkapp_music_path.txt"));
			 return musicPath;
		 } catch (Exception e) {			 
			 return null;
		 }
	}
	
	/**
	 * Joins lines with no separator, e.g. a file with lines "a" and "b" gives "ab"; a null,
	 * missing or failing file gives an empty string.
	 */
	public static  String readFile(File f) { 
		
        String s = "";   
        if (f != null) {    
            try { 
                if (f.exists()) {
                    FileInputStream fis = new FileInputStream(f); 
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis)); 
                    String str = null; 
                    try {
                        while ((str = reader.readLine()) != null) s += str; 
                    } finally {
                        fis.close(); 
                        reader.close(); 
                    }
                    return s;
                }
            } catch (Exception e) { 
            } 
        } 
            return s; 
    } 	
	
	
	public static boolean uriExists(Context context, Uri uri) {
		if (uri == null)
			return false;

		boolean exists = false;
		try {
			ContentResolver cr = context.getContentResolver();
			// Any row means the URI resolves; an empty result, a null cursor or an exception all
			// count as absent.
			Cursor cur = cr.query(uri, null, null, null, null);
			if ((cur != null) && cur.moveToFirst())
				exists = true;
			if (cur != null)
				cur.close();
		} catch (Exception e) {
		}
		return exists;
	}
}
