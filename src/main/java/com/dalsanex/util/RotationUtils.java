/*
 * Loads and saves per-file rotation values for a folder in a hidden text file at
 * <folder>/.thumbs/.rotate, with one "name:rotation" line per entry. Reading builds a
 * name-to-rotation map; writing turns a map back into lines and either appends to the file or
 * replaces it.
 */
package com.dalsanex.util;

import com.dalsanex.fileutils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class RotationUtils {
/**
 * Returns an empty map if the file is missing. Lines without a colon are skipped. A value that
 * fails parseInt ends the read loop through the inner catch, so the entries read before it are
 * kept.
 */
public static HashMap<String, Integer> readRotationFile(String folderPath){
		
		HashMap<String, Integer> returnVal=new HashMap<String, Integer>();
		try {
			File f=new File(folderPath,".thumbs/.rotate");
			if (!f.exists()){
				return returnVal;
			}
			FileInputStream fis = new FileInputStream(f);
			if (fis!=null){
		    	try {
		    		//each line is name:rotation
		    		BufferedReader reader=new BufferedReader(new InputStreamReader(fis));
		    		String line=null;
		    		while ((line=reader.readLine())!=null){
		    			String[] split = line.split(":");
		    			if (split.length>1){
		    				String key=split[0];
		    				String value=split[1];
		    				returnVal.put(key, Integer.parseInt(value));
		    			}
		    		}
		    	}catch(Exception ex){
		    	}catch(Error ex){
		    	}finally {
		    		fis.close();
		    	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnVal;
	}
	
	/**
	 * Produces one "name:rotation" line per entry, for example {a.jpg=90} becomes "a.jpg:90\n".
	 * Order follows HashMap iteration.
	 */
	private static String mapToString(HashMap<String, Integer> hashRotate){
		StringBuilder sb=new StringBuilder();
		Iterator<String> iter = hashRotate.keySet().iterator();
		while(iter.hasNext()){
			String key=iter.next();
			sb.append(key).append(":").append(hashRotate.get(key));
			sb.append("\n");
		}
		
		return sb.toString();
	}
	
	/**
	 * Synchronized on the class so that concurrent writers do not interleave. After repeated
	 * appends a name can appear more than once; on reading, the last line wins because put
	 * overwrites.
	 */
	public static synchronized void writeToRotationFile(String parentFolderPath, HashMap<String, Integer> mapRotate,boolean append){
	    //an empty map is written only when it replaces the file, so that a last rotation back to 0 sticks
		if (mapRotate.size()>0 || !append){
	    	File f=new File(parentFolderPath,".thumbs/.rotate");
	    	FileUtils.writeStringToFile(mapToString(mapRotate), f,append);
	    }
	}
}
