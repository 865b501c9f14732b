/*
 * Shows a single text, passed in the intent under the TEXT key, in a full-screen view with smileys
 * rendered by GzbSmileUtils. Tapping the text or pressing Back finishes the screen with the
 * zoom_exit animation.
 */
package com.jm.gzb.system.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jm.gzb.R;
import com.velreren.gzb.base.GzbBaseActivity;
import com.jm.gzb.chatting.utils.GzbSmileUtils;

public class ShowTextActivity extends GzbBaseActivity {
	/**
	 * Intent extra key shared by startActivity and onCreate.
	 */
	private static String TEXT = "TEXT";
	private TextView mShowTextView;
	private String mText;

	public static void startActivity(Activity activity, String text) {
		Intent intent = new Intent(activity, ShowTextActivity.class);
		intent.putExtra(TEXT, text);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_text);
		mText = getIntent().getStringExtra(TEXT);
		initToolBar();
		initViews();
		setListeners();
	}

	public void initViews() {
		mShowTextView = (TextView) findViewById(R.id.show_text);
		// getTextSize returns pixels, so each smiley is drawn as a square the size of the text.
		int emojiconSize = (int) mShowTextView.getTextSize();
		mShowTextView.setText(GzbSmileUtils.getSmiledText(this, mText, emojiconSize, emojiconSize));
	}

	public void setListeners() {
		mShowTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the closing uses zoom_exit with no enter animation.
				// onBackPressed repeats this instead of calling super.
				ShowTextActivity.this.overridePendingTransition(0, R.anim.zoom_exit);
			}
		});
	}

	protected void initToolBar() {
		setStatusBarColor(getResources().getColor(R.color.white_ffffffff));
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.zoom_exit);
	}
}
