/*
 * Builds a chooser dialog listing the activities that can handle an intent, each with its own icon
 * and label, and launches the chosen one explicitly. getIntentItems turns package-manager matches
 * into CustomIntentList records, getCustomIntentChooser loads them into the shared players list,
 * and getAdapter renders each record as an icon-and-text row. The dialog's click handler reads the
 * same players list by position, so the list must not change while the dialog is open.
 */
package com.dalsanex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a custom intent chooser for android app developement.   You can specify your own list
 *  of Intents to display in the chooser.
 */

public class CustomIntentChooser{

    private ArrayList<CustomIntentList> players = new ArrayList<CustomIntentList>();
    private Activity context;

    public CustomIntentChooser(Activity context) {
        this.context = context;
    }

    /**
     * Provides a way to add custom intents to the chooser.
     * @param image_id resource id for the icon (drawable).  
     * @param title displayed in the chooser list
     * @param activity activitiy location in the android package
     * @param app_package name of the android package
     */
    public void addIntent(int image_id  , String title , String activity , String app_package){
        this.players.add(getIntent(image_id, title, activity, app_package));
    }

    /**
     * Builds one record from a drawable resource and explicit package and activity names; this
     * method does not add it anywhere.
     */
    public CustomIntentList getIntent(int image_id , String title, String activity , String app_package){
        CustomIntentList item = new CustomIntentList();
        item.icon = context.getResources().getDrawable(image_id);
        item.title = title;
        item.activityName = activity;
        item.packageName = app_package;
        return item;
    }

    public ArrayList<CustomIntentList> getIntentItems(Intent i){
        ArrayList<CustomIntentList> x = new ArrayList<CustomIntentList>();
        PackageManager pm = context.getPackageManager();
        // Flags of 0 return the activities matching the intent; an empty result gives an empty
        // list and so an empty chooser.
        List<ResolveInfo> info =  pm.queryIntentActivities(i, 0);
        for(ResolveInfo in: info){
            CustomIntentList item = new CustomIntentList();
            item.icon = in.loadIcon(pm);
            item.title = in.loadLabel(pm).toString();
            item.activityName = in.activityInfo.name;
            item.packageName = in.activityInfo.packageName;
            x.add(item);
        }

        return x;
    }

    public Dialog getCustomIntentChooser(final Intent i , String dialogTitle){
    	// Built anew on every call, so building the chooser twice lists each activity once.
    	players.clear();
    	players.addAll(getIntentItems(i));
        AlertDialog.Builder dialog =  new AlertDialog.Builder(context);
        dialog.setAdapter(getAdapter(players), new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                CustomIntentList intent = players.get(which);
                // Pinning the caller's intent to the chosen component makes startActivity go
                // straight to it; the passed intent object itself is modified.
                i.setClassName(intent.packageName, intent.activityName);
                context.startActivity(i);
            }
        });
        dialog.setTitle(dialogTitle);
        return dialog.create();
    }

    public ArrayAdapter<CustomIntentList> getAdapter(final ArrayList<CustomIntentList> players){
        return new ArrayAdapter<CustomIntentList>(context,  android.R.layout.select_dialog_item,
                android.R.id.text1,  players){

            @Override
            public View getView( int position, View convertView, ViewGroup parent){
                View v = super.getView(position, convertView, parent);

                TextView tv = (TextView)v.findViewById(android.R.id.text1);
                // The row text is set from the record's title, since the default ArrayAdapter text
                // would be the record's toString.
                tv.setText(players.get(position).title);

                Drawable ic = players.get(position).icon;
                ic.setBounds (new Rect( 0,0,72,72));
                tv.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
                // Converts 5 dp to pixels, rounding to nearest: density 1.5 gives 7.5 + 0.5 = 8
                // px, density 2 gives 10.5, truncated to 10.
                int dp5 = (int) (5* context.getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };
    }

    /**
     * Plain holder for one chooser row; as an inner class each instance keeps a reference to its
     * CustomIntentChooser.
     */
    public class CustomIntentList{
            public Drawable icon;
            public String title;
            public String packageName;
            public String activityName;
        }

}
