/*
 * Shows Utils.createImageList through CheeseDynamicAdapter in a two-column grid and opens
 * VideoMakerMain when Next is tapped. The adapter reads the shared static list, so a change any
 * screen makes to that list shows up here on the next resume.
 */
package com.LanroRio.VideoMaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.adapter.CheeseDynamicAdapter;
import com.LanroRio.VideoMaker.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Arrange screen: the slides of Utils.createImageList in two columns, each with Edit and Delete;
 * Next opens the editor on them.
 */
public class SelectionListActivity extends Activity {

	GridView gvSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_selection_list);
		// ImageLoader must be set up before the adapter loads thumbnails; onCreate always runs
		// before onResume, which sets the adapter.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		gvSelection = (GridView) findViewById(R.id.gvSelection);
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries no extras.
				startActivity(new Intent(SelectionListActivity.this, VideoMakerMain.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every return, since a delete starts this screen again.
		gvSelection.setAdapter(new CheeseDynamicAdapter(this, Utils.createImageList, 2));
	}
}
