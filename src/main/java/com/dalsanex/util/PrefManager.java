/*
 * Wraps the app's default SharedPreferences in typed getters and setters, each tied to a fixed key
 * and default, and builds the vault's media folder paths from the stored vault location. Every
 * write uses commit(), so it is synchronous; most setters return the commit result, and
 * setVaultLoc also sends a broadcast with the new path. The low-memory flag is cached in fields
 * after its first read. Further helpers apply the saved theme to an Activity, turn stored display
 * options into vault titles and icons, build support email intents, and check email syntax.
 */
package com.dalsanex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.hideitprokey.Vault;
import com.dalsanex.hideitprokey.VaultCache;
import com.dalsanex.hideitprokey.R;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

public class PrefManager {

	/**
	 * Default preferences of the given context; every key below is read from and written to this
	 * one store.
	 */
	private SharedPreferences prefManager;
	/**
	 * Relative path that is appended to a storage root. It starts with a slash, and File(parent,
	 * child) joins it under the parent.
	 */
	public static final String vaultLoc="/ProgramData/Android/Language/.fr";
	private Context context;
	/**
	 * Set once the stored "lowmem" value has been loaded into isLowMem, so that later reads come
	 * from the field.
	 */
	private boolean lowMeminit=false;
	private boolean isLowMem=false;
	public static final String DISGUISE_FIRST_RUN="disguiseFirstRun";
	static HashMap<String,String> reverseSwappedNames=new HashMap<String, String>();
	public static final String ROOT_POPUP="showRootPop";
	public static final String BROWSER_POPUP="showBrowserPop";
	public static final String ENCRYPTION_POPUP="showEncPop";
	/**
	 * Theme ids as stored by setTheme and switched on in changeThemes. Any other value leaves the
	 * Activity theme unchanged.
	 */
	private static final int THEME_BLACK=0;
	private static final int THEME_WHITE=1;
	private static final int THEME_BLACK_OFFICE=2;
	private static final int THEME_BLACK_LINEN=3;
	private static final int THEME_BLACK_CARBON=4;
	private static final int THEME_BLACK_HEXABUMP=5;
	private static final int THEME_LIGHT_GREY=6;
	private static final int THEME_LIGHT_SWIRL=7;
	private static final int THEME_LIGHT_NET=8;
	private static final int THEME_LIGHT_GRID=9;
    
	public PrefManager(Context context) {
		super();
		this.context = context;
		prefManager = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void scanMedia(){
		//Asks the media scanner to rescan external storage
		MediaScannerConnection.scanFile(context,
		new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() }, null, null);
	}
	/**
	 * Reads the preference only on the first call and serves the cached field after that, so
	 * preference changes made elsewhere are not seen.
	 */
	public boolean isLowMemory(){
		if (!lowMeminit){
			lowMeminit=true;
			isLowMem=prefManager.getBoolean("lowmem", false);
		}
		return isLowMem;
	}
	/**
	 * Changes only the in-memory flag; nothing is persisted. If this runs before isLowMemory() has
	 * loaded the stored value, that first load overwrites what is set here.
	 */
	public void tempIsLowMemory(boolean what){
		isLowMem=what;
	}
	/**
	 * Updates the cache and the stored value together, and returns whether the commit succeeded.
	 */
	public boolean isLowMemory(boolean what){
		isLowMem=what;
		return prefManager.edit().putBoolean("lowmem", what).commit();
	}
	public String getPin(){
		return prefManager.getString("pin", "8888");
	}
	public String getLockType(){
		return prefManager.getString("lockType", "pin");
	}
	/**
	 * Stored as a string; the "-1" default is returned when nothing has been saved.
	 */
	public String getLongPressTime(){
		return prefManager.getString("longPress", "-1");
	}
	public void setLockType(String lockType){
		 prefManager.edit().putString("lockType", lockType).commit();
	}
	public boolean showDisguise(){
		return prefManager.getBoolean("showDisguise", true);
	}
	public boolean showLockOnHiding(){
		return prefManager.getBoolean("showLockOnHide", false);
	}
	public String getMyAudio(){
		return getVaultLoc()+"/Audio";
	}
	/**
	 * The default is the external storage root plus vaultLoc. When Vault.isCaught is set, every
	 * ".fr" in the path becomes ".xx", so the stored location
	 * "/sdcard/ProgramData/Android/Language/.fr" is returned as
	 * "/sdcard/ProgramData/Android/Language/.xx". getMyAudio, getMyPictures and getMyVideos
	 * inherit this swap.
	 */
	public String getVaultLoc(){
		String returnVal=prefManager.getString("vaultLocPath", getSdcard()+vaultLoc);
       if (Vault.isCaught){
            returnVal=returnVal.replace(".fr", ".xx");
        }
    	return returnVal;
	}
	/**
	 * The broadcast goes out before the commit and is sent whether or not the commit succeeds; the
	 * return value reflects only the commit.
	 */
	public boolean setVaultLoc(String path){
		Intent intent = new Intent("com.dalsanex.hideitprokey.vaultchanged");
		intent.putExtra("vaultPath",path);
        context.sendBroadcast(intent);
		return prefManager.edit().putString("vaultLocPath",path).commit();
	}
	private String getSdcard(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	/**
	 * Returns true only when <parent>/vaultLoc/Pictures exists and lists at least one entry that
	 * passes the non-hidden filter. A missing folder makes list() return null, which gives false.
	 */
	public boolean verifyVault(String newVaultLocParent){
		boolean ret=true;
		File vaultParent=new File(newVaultLocParent,vaultLoc);
		File pictures=new File(vaultParent,"Pictures");
		String[] albums=pictures.list(FileUtils.Filters.nonHiddenFileNameFilter());
		if (albums==null || albums.length<1){
			ret=false;
		}
		return ret;
	}
	public String getMyPictures(){
		return getVaultLoc()+"/Pictures";
	}
	public String getMyVideos(){
		return getVaultLoc()+"/Videos";
	}
	public boolean completeSetup(){
		return prefManager.edit().putBoolean("setupCompleted",true).commit();
	}
	public int getAudioSortOrder(){
		return prefManager.getInt("sortAudioInt", 0);
	}
	/**
	 * order is unboxed for putInt, so it must not be null. The same holds for setVideoSortOrder.
	 */
	public boolean setAudioSortOrder(Integer order){
		return prefManager.edit().putInt("sortAudioInt",order).commit();
	}
	public int getVideoSortOrder(){
		return prefManager.getInt("sortVideoInt", 0);
	}
	public boolean setVideoSortOrder(Integer order){
		return prefManager.edit().putInt("sortVideoInt",order).commit();
	}
	public int getPicturesSortOrder(){
		return prefManager.getInt("sortInt",0);
	}
	
	public boolean setPicturesSortOrder(int order){
		return prefManager.edit().putInt("sortInt",order).commit();
	}
	public boolean setPicturesAlbumSortOrder(int order){
		return prefManager.edit().putInt("pasort",order).commit();
	}
	public int getPicturesAlbumSortOrder(){
		return prefManager.getInt("pasort",0);
	}
	public boolean setFolderSortOrder(int order){
		return prefManager.edit().putInt("sortFolderInt",order).commit();
	}
	public int getFolderSortOrder(){
		return prefManager.getInt("sortFolderInt",0);
	}
	public String getRecoveryEmail(){
		return prefManager.getString("recoveryEmail","");
	}
	public String getRecoveryHint(){
		return prefManager.getString("recoveryHint","");
	}
	public boolean lockOnScreenOff(){
		return prefManager.getBoolean("lockOnScreenOff",true);
	}
	public String getPassword(){
		return prefManager.getString("password","8888");
	}
	
	/**
	 * Reads a boolean for any caller-supplied key and defaults to true when the key is absent; the
	 * two-argument form writes the same key.
	 */
	public boolean switchers(String key){
		return prefManager.getBoolean(key,true);
	}
	public boolean switchers(String key,boolean what){
		return prefManager.edit().putBoolean(key,what).commit();
	}
	/**
	 * The duration is stored as a string by setSlideshowDuration. If the stored text cannot be
	 * parsed, for example "abc", the 5000 default is kept.
	 */
	public int slideshowDuration(){
		int i=5000;
		try {
			i=Integer.parseInt(prefManager.getString("slideshowDuration", "5000"));
		} catch (Exception e) {}
		return i;
	}
	public boolean setSlideshowAnim(String anim){
		return prefManager.edit().putString("slideshowAnimation",anim).commit();
	}
	public boolean setSlideshowOrder(String order){
		return prefManager.edit().putString("slideshowOrder",order).commit();
	}
	public boolean setSlideshowDuration(String duration){
		return prefManager.edit().putString("slideshowDuration",duration).commit();
	}
	public String slideshowAnim(){
		return prefManager.getString("slideshowAnimation","fade");
	}
	public String slideshowOrder(){
		return prefManager.getString("slideshowOrder","sequential");
	}
	
	public int getTheme(){
		return prefManager.getInt("theme", 0);
	}
	
	public boolean setTheme(int theme){
		return prefManager.edit().putInt("theme", theme).commit();
	}
	/**
	 * Activity.setTheme only affects views inflated after it, so this has to run before the
	 * Activity sets its content. Unknown ids fall to default and change nothing.
	 */
	public void changeThemes(Activity activity){
		// do theme logic
		int themeId = getTheme();
		switch (themeId) {
		case PrefManager.THEME_BLACK:
			activity.setTheme(R.style.MyTheme);
			break;
		
		case PrefManager.THEME_WHITE:
			activity.setTheme(R.style.MyThemeLight);
			break;
		
		case PrefManager.THEME_BLACK_OFFICE:
			activity.setTheme(R.style.MyThemeOffice);
			break;
		
		case PrefManager.THEME_BLACK_LINEN:
			activity.setTheme(R.style.MyThemeLinen);
			break;
		
		case PrefManager.THEME_BLACK_CARBON:
			activity.setTheme(R.style.MyThemeCarbon);
			break;
		
		case PrefManager.THEME_BLACK_HEXABUMP:
			activity.setTheme(R.style.MyThemeHexabump);
			break;
		
		case PrefManager.THEME_LIGHT_GREY:
			activity.setTheme(R.style.MyThemeLightGrey);
			break;
		
		case PrefManager.THEME_LIGHT_SWIRL:
			activity.setTheme(R.style.MyThemeLightSwirl);
			break;
		
		case PrefManager.THEME_LIGHT_NET:
			activity.setTheme(R.style.MyThemeLightNet);
			break;
		
		case PrefManager.THEME_LIGHT_GRID:
			activity.setTheme(R.style.MyThemeLightGrid);
			break;
		
		default:
			break;
		}
	}
	public boolean functionalDisguise(){
		return prefManager.getBoolean("functionalDisguise",true);
	}
	public Boolean supportsPinchZoom(){
		return prefManager.getBoolean("supportsPinchZoom",true);
	}
	public boolean isSetupCompleted(){
		return prefManager.getBoolean("setupCompleted",false);
	}
	public void setPassword(String pass){
		prefManager.edit().putString("password",pass).commit();
	}
	
	public boolean showAds(){
		return prefManager.getBoolean("showAds",true);
	}
	public boolean showAds(Boolean what){
		return prefManager.edit().putBoolean("showAds",what).commit();
	}
	/**
	 * On the first call, reads the telephony device id, substitutes a fixed string when that id is
	 * null, and persists the result; later calls return the stored value without querying
	 * telephony.
	 */
	public String getUniqueId(){
		String uniqueId=prefManager.getString("uniqueId",null);
		if (uniqueId==null){
			TelephonyManager t = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			uniqueId=t.getDeviceId();
			if (uniqueId==null){
				uniqueId="123456789";
			}
			prefManager.edit().putString("uniqueId", uniqueId).commit();
		}
		return uniqueId;
	}
	
	public boolean hideAppIcon(){
		return prefManager.getBoolean("hideAppIcon",false);
	}
	public boolean setHideAppIcon(Boolean what){
		return prefManager.edit().putBoolean("hideAppIcon",what).commit();
	}

	public boolean whichVideoPlayer(){
		return prefManager.getBoolean("whichPlayer",false);
	}
	
	public String getDefaultSystemVideoPlayerPackage(){
		return prefManager.getString("videoPlayerPackageName", null);
	}
	public String getDefaultSystemVideoPlayerActivity(){
		return prefManager.getString("videoPlayerActivityName", null);
	}
	/**
	 * Both names go through one editor, so they are committed together or not at all.
	 */
	public boolean setDefaultSystemVideoPlayer(String packageName,String activityName){
		SharedPreferences.Editor edit = prefManager.edit();
		edit.putString("videoPlayerPackageName", packageName);
		edit.putString("videoPlayerActivityName", activityName);
		return edit.commit();
	}
	
	public void setRecoveryEmail(String email){
		prefManager.edit().putString("recoveryEmail",email).commit();
	}
	public void setPin(String pin){
		prefManager.edit().putString("pin",pin).commit();
	}
	public void setEscapePin(String pin){
		prefManager.edit().putString("escapePin",pin).commit();
	}
	public String getEscapePin(){
		return prefManager.getString("escapePin","2222");
	}
	public String getEscapePassword(){
		return prefManager.getString("escapePassword","2222");
	}
	public void setEscapePassword(String pin){
		prefManager.edit().putString("escapePassword",pin).commit();
	}
	public boolean useCustomDPIFixInAlbums(){
		return prefManager.getBoolean("useCustomDPIFixInAlbums",false);
	}
	/**
	 * The four email builders differ only in subject. FLAG_ACTIVITY_NEW_TASK lets the intent be
	 * started from a non-Activity context.
	 */
	public Intent getEmailIntent(){
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        String[] s = {"support@vault-app.example"};
        i.putExtra(Intent.EXTRA_EMAIL, s);
        // The version text comes from the appVersion string resource.
        i.putExtra(Intent.EXTRA_SUBJECT, "Hide it Pro v"+this.context.getString(R.string.appVersion));
        i.putExtra(Intent.EXTRA_TEXT   , "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	
	public Intent getForgotPasswordEmailIntent(){
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        String[] s = {"support@vault-app.example"};
        i.putExtra(Intent.EXTRA_EMAIL, s);
        i.putExtra(Intent.EXTRA_SUBJECT, "Hide it Pro[Forgot Password]");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	public Intent getMediaRecoveryEmailIntent(){
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        String[] s = {"support@vault-app.example"};
        i.putExtra(Intent.EXTRA_EMAIL, s);
        i.putExtra(Intent.EXTRA_SUBJECT, "Hide it Pro[Media recovery]");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	public Intent getAdFreeEmailIntent(){
		Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("plain/text");
        String[] s = {"support@vault-app.example"};
        i.putExtra(Intent.EXTRA_EMAIL, s);
        i.putExtra(Intent.EXTRA_SUBJECT, "Hide it Pro[Ad free]");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}
	
	/**
	 * Parses the colon-separated index list saved by setVaultDisplayedOpts, for example "0:2:5"
	 * into [0, 2, 5]. Returns null when nothing is stored or when any part fails to parse. An
	 * empty stored string splits into [""], fails parseInt, and also gives null.
	 */
	public Integer[] getVaultDisplayedOpts(){
		Integer ret[]=null;
		String displayedNew = prefManager.getString("vaultDisplayedOptsNew",null);
		if (displayedNew==null) return null;
		try {
			String[] split = displayedNew.split(":");
			ret=new Integer[split.length];
			for(int i=0;i<split.length;i++){
				ret[i]=Integer.parseInt(split[i]);
			}
		} catch (Exception e) {
			ret=null;
		}
		
		return ret;
	}
	public boolean setVaultDisplayedOpts(String displayOpts){
		return prefManager.edit().putString("vaultDisplayedOptsNew",displayOpts).commit();
	}
	
	/**
	 * Picks the vault_titles entries at the given indices, in the given order. A null list returns
	 * the whole resource array. An index outside the array throws ArrayIndexOutOfBoundsException.
	 */
	public String[] getVaultTitles(Resources r,Integer[] displayedOpts){
		String[] arr=r.getStringArray(R.array.vault_titles);
		String[] arrRet=null;
		if (displayedOpts!=null){
			final int length = displayedOpts.length;
			arrRet=new String[length];
			for (int i = 0; i < length; i++) {
				arrRet[i]=arr[displayedOpts[i]];
			}
			return arrRet;
		}
		return arr;
	}
	/**
	 * Same mapping as getVaultTitles, over VaultCache.images. With null it returns that shared
	 * array itself, so changing the result changes VaultCache.images.
	 */
	public Integer[] getVaultIcons(Integer[] displayedOpts){
		Integer[] arr=VaultCache.images;
		Integer[] arrRet=null;
		if (displayedOpts!=null){
			final int length = displayedOpts.length;
			arrRet=new Integer[length];
			for (int i = 0; i < length; i++) {
				arrRet[i]=arr[displayedOpts[i]];
			}
			return arrRet;
		}
		return arr;
	}
	
	/**
	 * matches() requires the whole string to fit: 1 to 256 local-part characters, "@", a label
	 * starting with a letter or digit, then one or more further label groups. The pattern is
	 * compiled again on every call.
	 */
	public static boolean isValidEmail(String email) {
		  final String EMAIL_ADDRESS_PATTERN = 
			      "[a-zA-Z0-9+._%-+]{1,256}" + 
			      "@" +                                                   
			      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
			      "(" +
			      "." +                                                   
			      "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
			      ")+";
		Pattern pattern = Pattern.compile(EMAIL_ADDRESS_PATTERN); 
		return pattern.matcher(email).matches();
	}
	public boolean setCurrentSDPath(String path){
		return prefManager.edit().putString("currentSDPath", path).commit();
	}
	/**
	 * Returns null until setCurrentSDPath has stored a value.
	 */
	public String getCurrentSDPath(){
		return prefManager.getString("currentSDPath", null);
	}
}
