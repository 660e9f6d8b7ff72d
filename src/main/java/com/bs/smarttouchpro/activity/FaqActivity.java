/*
 * Shows the static FAQ layout and enables the action bar's up arrow. Tapping the arrow finishes
 * the activity; other menu items go to the default handling.
 */
package com.bs.smarttouchpro.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.bs.smarttouchpro.R;

public class FaqActivity extends androidx.appcompat.app.AppCompatActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
