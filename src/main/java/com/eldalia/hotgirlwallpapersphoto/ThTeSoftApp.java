package com.eldalia.hotgirlwallpapersphoto;

import android.app.Application;

import com.eldalia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class ThTeSoftApp extends Application {

	public static DbHelper dbHelper;

	public void onCreate() {
		super.onCreate();
		Utils.getkey();
		// Version 3 marks the current database. Any other value leads to recreation below.
		if(Utils.getVersion(ThTeSoftApp.this)==3){
			dbHelper = new DbHelper(this);
			if (dbHelper.checkDataBase()) {
				try {
					dbHelper.openDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					dbHelper.createDataBase();
					dbHelper.openDataBase();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
		}else{
			dbHelper = new DbHelper(this);
			if (dbHelper.checkDataBase()) {	
				// Old database: recreate it and carry the favorites over
				try {
					dbHelper.openDataBase();		
					// Favorites are read and the connection is closed before the file is deleted,
					// then they are reinserted into the new database. The version is written last,
					// so an IOException leaves the upgrade to be repeated.
					ArrayList<ImageItem>listLink = dbHelper.getLinkFavorite();
					dbHelper.close();
					dbHelper.deleteDatabase();
					dbHelper.createDataBase();
					dbHelper.openDataBase();
					for(int i=0;i<listLink.size();i++){
						dbHelper.insertLink(listLink.get(i));
					}
					Utils.setVersion(ThTeSoftApp.this, 3);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					dbHelper.createDataBase();
					dbHelper.openDataBase();
					// The version is written only after create and open succeed. An IOException
					// skips it, so the next start repeats this branch.
					Utils.setVersion(ThTeSoftApp.this, 3);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}
}
