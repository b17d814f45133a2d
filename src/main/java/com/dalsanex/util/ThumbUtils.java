package com.dalsanex.util;

import android.graphics.Bitmap;

import com.dalsanex.imageutils.MyThumbUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbUtils {
	/**
	 * Use this just specify the folder to save to
	 */
	public static boolean createAndSaveThumbnail(String sourceFile, int squareThumbDimens, String destinationFolder){
		// The thumbnail keeps the source file's name inside destinationFolder.
		return createAndSaveThumbnailFullPath(sourceFile, squareThumbDimens, (new File(destinationFolder,new File(sourceFile).getName()).getAbsolutePath()));
	}
	
	/**
	 * Use this if you want to specify the full destination filename, the folder to save to will be based on the filename
	 */
	public static boolean createAndSaveThumbnailFullPath(String sourceFile, int squareThumbDimens, String destinationFile){
		Bitmap thumb=MyThumbUtil.getSquareThumbnail(sourceFile, squareThumbDimens);
		if (thumb!=null){
			File fOut=new File(destinationFile);
			File fParent=fOut.getParentFile();
			// Missing parent folders are created first so the output stream can be opened.
			if (fParent!=null && !fParent.exists()){
				fParent.mkdirs();
			}
			try{
				if (!fOut.exists()){
					fOut.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(fOut);
				// JPEG at quality 85 regardless of the destination file's extension.
				thumb.compress(Bitmap.CompressFormat.JPEG,85,outStream);
				outStream.close();
				return true;
				
			} catch (FileNotFoundException e) {

			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bitmap is recycled only on the failure path; on success it is left to the
			// caller's memory handling.
			thumb.recycle();
		}
		return false;
	}
}
