/*
 * Lets the user move the vault's data to a chosen folder, checks the result, and only then saves
 * the new location. onCreate hides the confirm, progress and log views. The chooser button opens
 * FolderSelector, onActivityResult accepts a readable and writable folder and shows the confirm
 * view, and the confirm button starts MoveTask. MoveTask measures the old tree, checks free space,
 * moves the tree, verifies it and stores the new location in PrefManager. processStarted is set
 * for the length of the task, and onKeyDown uses it to swallow keys so the user cannot leave while
 * files move.
 */
package com.dalsanex.hideitprokey;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallevik.ActionBarActivity;
import com.dalsanex.fileutils.FileUtils;
import com.dalsanex.folder.FolderSelector;
import com.dalsanex.util.PrefManager;

import java.io.File;

public class MoveVault extends ActionBarActivity {
    private Button pathChooser;

    private TextView textLog;

    /**
     * True only between MoveTask's onPreExecute and onPostExecute, both of which run on the UI
     * thread where onKeyDown reads it.
     */
    private boolean processStarted = false;

    private LinearLayout newVaultLayout;

    private TextView newPathTextView;

    private TextView oldPathTextView;

    /**
     * Base folders without the PrefManager.vaultLoc suffix. The move works on ProgramData under
     * them, and the saved location is the base plus that suffix.
     */
    private String newBasePath;

    private String oldBasePath;

    private RelativeLayout confirmView;

    private Button finalButton;

    private String oldVaultLoc;

    private PrefManager prefs;

    private String newVaultLoc;

    private ProgressBar pBar;

    private Button showProcessLog;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.changevaultloc);
        setTitle(getString(R.string.change_vault_location));
        prefs = new PrefManager(this);
        newVaultLayout = (LinearLayout)findViewById(R.id.linearLayout1);
        newVaultLayout.setVisibility(View.INVISIBLE);
        confirmView = (RelativeLayout)findViewById(R.id.relativeLayout1);
        confirmView.setVisibility(View.INVISIBLE);
        pBar = (ProgressBar)findViewById(R.id.progressBar1);
        pBar.setVisibility(View.INVISIBLE);
        finalButton = (Button)findViewById(R.id.button4);
        finalButton.setVisibility(View.GONE);
        textLog = (TextView)findViewById(R.id.textView4);
        textLog.setVisibility(View.GONE);
        newPathTextView = (TextView)findViewById(R.id.textView2);
        oldPathTextView = (TextView)findViewById(R.id.textView1);
        // Removing the PrefManager.vaultLoc part leaves the base folder, which the user sees and
        // StatFs later measures.
        oldBasePath = prefs.getVaultLoc();
        oldBasePath = oldBasePath.replace(PrefManager.vaultLoc,
                "");
        oldPathTextView.setText(oldBasePath);
        // The old vault root is base/ProgramData. Its Android tree is what moves, and its size is
        // compared after the move.
        oldVaultLoc = new File(oldBasePath, "ProgramData").getAbsolutePath();
        pathChooser = (Button)findViewById(R.id.button1);
        pathChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 is not checked in onActivityResult, which reacts to any OK
                // result.
                startActivityForResult(new Intent(getApplicationContext(),
                        FolderSelector.class), 10);
            }
        });
        showProcessLog = (Button)findViewById(R.id.button5);
        showProcessLog.setVisibility(View.GONE);
        showProcessLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each press flips the log between shown and hidden.
                int i = textLog.getVisibility() == View.VISIBLE ? View.GONE
                        : View.VISIBLE;
                textLog.setVisibility(i);
            }
        });
        ((Button)findViewById(R.id.button2))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Hiding the chooser keeps the target path from changing once the move has
                        // started.
                        confirmView.setVisibility(View.GONE);
                        pathChooser.setVisibility(View.GONE);
                        showProcessLog.setVisibility(View.VISIBLE);
                        textLog.setVisibility(View.VISIBLE);
                        new MoveTask().execute();
                    }
                });
        ((Button)findViewById(R.id.button3))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Cancel only hides the views. The chosen path stays in newBasePath until
                        // another folder is picked.
                        confirmView.setVisibility(View.GONE);
                        newVaultLayout.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the event, so every key, not only back, is ignored while the
        // move runs.
        if (processStarted) {
            showToast("Sorry , you can't back out now. the process is commited.");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Toast toast;

    private void showToast(String m) {
        // A single Toast is reused: an earlier message is cancelled and replaced instead of
        // queueing behind it.
        if (toast == null) {
            toast = Toast.makeText(this, m, Toast.LENGTH_SHORT);
        }
        else {
            toast.cancel();
            toast.setText(m);
        }
        toast.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent in) {
        if (resultCode == RESULT_OK) {
            // FolderSelector returns the chosen path in the intent's action string. A folder that
            // is not both readable and writable is refused with a toast, and the confirm view
            // stays hidden.
            newBasePath = in.getAction();
            File ne = new File(newBasePath);
            if (ne.canRead() && ne.canWrite()) {
                newPathTextView.setText(newBasePath);
                newVaultLoc = new File(newBasePath).getAbsolutePath();
                confirmView.setVisibility(View.VISIBLE);
                newVaultLayout.setVisibility(View.VISIBLE);
            }
            else {
                showToast("Invalid Path");
            }
        }
    }

    /**
     * Runs the move off the UI thread. Each publishProgress call sends one string, which
     * onProgressUpdate appends to the log. The Boolean result tells onPostExecute which final
     * button to offer.
     */
    private class MoveTask extends AsyncTask<Void, String, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            publishProgress("Vault Size : ");
            Long oldVaultSize = 0l;
            try {
                // If measuring fails, the size stays 0, so the space check below passes whatever
                // the free space is.
                oldVaultSize = FileUtils.Calculate.sizeOfDirectory(new File(
                        oldVaultLoc, "Android"));
            }
            catch (Exception e) {
            }
            publishProgress(FileUtils.Calculate.sizeToStr(oldVaultSize) + " ("
                    + oldVaultSize + " bytes)");
            publishProgress("\n\nIs it a different storage ?");
            try {
                StatFs fs = new StatFs(oldBasePath);
                // The block count is cast to long before multiplying, so 1,000,000 free blocks of
                // 4096 bytes give 4,096,000,000 instead of overflowing int.
                Long oldVaultFreeSpace = (long)fs.getAvailableBlocks()
                        * fs.getBlockSize();
                fs = new StatFs(newBasePath);
                Long newVaultFreeSpace = (long)fs.getAvailableBlocks()
                        * fs.getBlockSize();
                boolean sameSdCard;
                // Equal free space on both paths is taken to mean the same storage, and the space
                // check is then skipped. The boxed Longs are compared with compareTo because ==
                // would compare references.
                if (newVaultFreeSpace.compareTo(oldVaultFreeSpace) == 0) {
                    sameSdCard = true;
                    publishProgress(" No ");
                }
                else {
                    publishProgress(" Yes ");
                    sameSdCard = false;
                }
                if (!sameSdCard) {
                    publishProgress("\n\n" + "Do we have enough space ?\n");
                    publishProgress("Free space : "
                            + FileUtils.Calculate.sizeToStr(newVaultFreeSpace)
                            + " (" + newVaultFreeSpace + " bytes)\n");
                    // For example, a 5,000,000,000-byte vault and 3,000,000,000 free bytes report
                    // 2,000,000,000 lacking, and the task stops before anything moves.
                    if (oldVaultSize > newVaultFreeSpace) {
                        Long lacking = oldVaultSize - newVaultFreeSpace;
                        publishProgress(
                                "Sorry but we don't have enough free space on the new sd card. we are lacking around  "
                                        + FileUtils.Calculate
                                                .sizeToStr(lacking) + " ("
                                        + lacking + " bytes) of memory\n\n");
                        return false;
                    }
                }
                publishProgress("\n\nMoving vault , it might take a while...");
                File newVault = new File(newVaultLoc, "ProgramData");
                // If the folder cannot be created, the task reports a lack of space and ends
                // before the move starts, leaving the old vault in place.
                newVault.mkdirs();
                if (!newVault.exists()) {
                    publishProgress("\n\nSorry but we don't have enough free space on the new sd card");
                    return false;
                }
                // The old Android tree goes into ProgramData, and the check below expects it to
                // arrive as ProgramData/Android under the new base.
                FileUtils.IO.moveDirectory(
                        new File(oldVaultLoc, "Android"),
                        new File(newVaultLoc, "ProgramData"));
                publishProgress("\n\nMove completed.\nChecking Vault integrity...");
                File temp = new File(newVaultLoc, "ProgramData/Android");
                if (temp.exists()) {
                    Long newVaultSize = FileUtils.Calculate
                            .sizeOfDirectory(temp);
                    // Integrity means the moved Android tree measures exactly as many bytes as it
                    // did in the old vault root.
                    if (newVaultSize.compareTo(oldVaultSize) == 0) {
                        publishProgress("\n\nEverything looks good.");
                        // The new location is saved only after verification, so every failure path
                        // leaves the stored location pointing at the old vault.
                        prefs.setVaultLoc(new File(newBasePath,
                                PrefManager.vaultLoc)
                                .getAbsolutePath());
                        return true;
                    }
                    // When the sizes differ, the move is still accepted if Pictures or Videos
                    // under the new vault location lists at least one entry passing
                    // nonHiddenFoldersFilter. listFiles gives null for a missing folder, which is
                    // why both results are checked for null.
                    publishProgress("\nSmall hiccup...Rechecking...");
                    String vPath = new File(newBasePath,
                            PrefManager.vaultLoc)
                            .getAbsolutePath();
                    File[] f = new File(vPath, "Pictures")
                            .listFiles(FileUtils.Filters
                                    .nonHiddenFoldersFilter());
                    File[] f2 = new File(vPath, "Videos")
                            .listFiles(FileUtils.Filters
                                    .nonHiddenFoldersFilter());
                    if ((f != null && f.length > 0)
                            || (f2 != null && f2.length > 0)) {
                        prefs.setVaultLoc(new File(newBasePath,
                                PrefManager.vaultLoc)
                                .getAbsolutePath());
                        publishProgress("\nEverything looks good.");
                        return true;
                    }
                    publishProgress("\n\n\nSomething went wrong.");
                }
                else {
                    publishProgress("\n\n\nSomething went wrong.");
                }
            }
            catch (Exception e) {
                // Any exception, including one from StatFs on a bad path or from the move itself,
                // is logged and ends in false.
                publishProgress("\n\n\nSomething went wrong.");
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so processStarted is set before any
            // file is touched.
            pBar.setVisibility(View.VISIBLE);
            processStarted = true;
            textLog.setText("");
        }

        @Override
        public void onProgressUpdate(String... s) {
            // Only the first argument is shown, and every publishProgress call here passes a
            // single string.
            textLog.append(s[0]);
        }

        @Override
        public void onPostExecute(Boolean v) {
            pBar.setVisibility(View.INVISIBLE);
            // Clearing the flag lets keys through again.
            processStarted = false;
            // v is unboxed here, and doInBackground returns only true or false, never null.
            if (v) {
                finalButton.setText("Go To new vault");
                finalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent x = new Intent(
                                MoveVault.this.getApplicationContext(),
                                Vault.class);
                        // If a Vault activity is already in the task, CLEAR_TOP closes the
                        // activities above it, this screen included, instead of stacking another
                        // copy on top.
                        x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        MoveVault.this.startActivity(x);
                    }
                });
            }
            else {
                finalButton.setText(R.string.contact_us);
                finalButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // On failure, the button offers to send a message through the email intent
                        // built by PrefManager.
                        startActivity(Intent.createChooser(
                                prefs.getEmailIntent(), "Send message"));
                    }
                });
            }
            finalButton.setVisibility(View.VISIBLE);
        }
    }
}
