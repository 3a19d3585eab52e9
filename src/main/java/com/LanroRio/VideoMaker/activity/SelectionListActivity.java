package com.LanroRio.VideoMaker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.adapter.CheeseDynamicAdapter;
import com.LanroRio.VideoMaker.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Arrange screen: the slides of Utils.createImageList in two columns, each with Edit and Delete.
 */
public class SelectionListActivity extends Activity {

	GridView gvSelection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_selection_list);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		gvSelection = (GridView) findViewById(R.id.gvSelection);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every return, since a delete starts this screen again.
		gvSelection.setAdapter(new CheeseDynamicAdapter(this, Utils.createImageList, 2));
	}
}
