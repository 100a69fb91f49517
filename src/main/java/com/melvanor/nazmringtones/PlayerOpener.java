/*
 * Opens PlayArticleActivity when a favorite change reports back, after storing its fixed index in
 * appSettings; it stores no list or status.
 */
package com.melvanor.nazmringtones;

import android.content.Intent;

import unnamed.OnFavoriteChangedListener;

class PlayerOpener implements OnFavoriteChangedListener {
	final MainActivity activity;
	final int index;

	PlayerOpener(MainActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onFavoriteChanged() {
		Intent intent = new Intent(activity, PlayArticleActivity.class);
		activity.appSettings.setCurrentIndex(index);
		activity.startActivity(intent);
	}
}
