/*
 * Finds where the vault folder lives on external storage. Mount points come from
 * /system/etc/vold.fstab plus the default external storage directory. Among those that contain the
 * vault path, the one holding the most Pictures and Videos entries is chosen, and doVaultCheck
 * stores that location when the configured one is missing.
 */
package com.dalsanex.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SdUtils {
	/**
	 * Acts only when external storage is mounted and the configured vault path does not exist. If
	 * no candidate is found, the preference is left as it is. Saving goes through setVaultLoc, so
	 * the change broadcast is sent too.
	 */
	public static void doVaultCheck(PrefManager prefs){
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	File f=new File(prefs.getVaultLoc());
	    	
	    	if (f==null || !f.exists()){
	    		String bestVault = findMeBestVault();
	    		if (bestVault!=null){
	    			prefs.setVaultLoc(new File(bestVault,PrefManager.vaultLoc).getAbsolutePath());
	    		}
	    	}
	    }
	}

	/**
	 * Scores each storage that has a vaultLoc directory by its Pictures entries plus its Videos
	 * entries. Because the comparison is strictly greater, a storage scoring 4 that comes before
	 * another scoring 4 is kept, and a candidate scoring 0 is never picked. The method therefore
	 * returns null when every candidate is empty or none exists.
	 */
	public static String findMeBestVault() {
	    ArrayList<String> storages=getStorages();
	    String vaultStorage=null;
	    ArrayList<String> probableCandidates=new ArrayList<String>(storages.size());
	    for (String st : storages) {
	    	File f=new File(st,PrefManager.vaultLoc);
	    	if (f!=null && f.exists() && f.isDirectory()){
	    		probableCandidates.add(st);
	    	}
		}	    
	    if (probableCandidates.size()>0){
	    	int currentCount=0;
	    	for (String f : probableCandidates) {
	    		int c=0;
		    	File p=new File(f,PrefManager.vaultLoc+"/Pictures");
		    	File v=new File(f,PrefManager.vaultLoc+"/Videos");
		    	if (p!=null && p.exists()){
		    		String[] l=p.list();
		    		if (l!=null && l.length>0){
		    			c+=l.length;
		    		}
		    	}
		    	if (v!=null && v.exists()){
		    		String[] l=v.list();
		    		if (l!=null && l.length>0){
		    			c+=l.length;
		    		}
		    	}
		    	
		    	Log.i("VaultDebug","count:"+c+":for:"+f);
		    	
		    	if (c>currentCount){
					currentCount=c;
					vaultStorage=f;
				}
			}
	    }
	    Log.i("VaultDebug","best vault:"+vaultStorage);
	    return vaultStorage;
	}

	/**
	 * Takes the third whitespace-separated token of each "dev_mount" line as the mount point, so
	 * "dev_mount sdcard /mnt/sdcard auto" gives "/mnt/sdcard". If the file is missing, only the
	 * default directory is returned.
	 */
	public static ArrayList<String> getStorages() {
		ArrayList<String> sdcard = new ArrayList<String>();
        BufferedReader br = null;
        FileReader fr = null;
        File file = new File("/system/etc/vold.fstab");        
        try {
            fr = new FileReader(file);
        } catch (FileNotFoundException e) {            
            e.printStackTrace();
        }
        if (fr != null) {
            try {
                br = new BufferedReader(fr);
                String s = br.readLine();
                while (s != null) {
                    if (s.startsWith("dev_mount")) {
                        String[] tokens = s.split("\\s+");
                        if (tokens.length > 2) {
                            sdcard.add(tokens[2]); //mount_point
                        }
                    }
                    s = br.readLine();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
            	try {
                    if (fr != null) fr.close();                    
                    if (br != null) br.close();            
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }        
        //add default sdcard too
        String defPath=Environment.getExternalStorageDirectory().getAbsolutePath();
        // The default storage directory is appended last, and only if the fstab did not already
        // list that exact path.
        if (!sdcard.contains(defPath))
        	sdcard.add(defPath);            
        return sdcard;
    }
}
