/*
 * Runs the home screen and the fragments stacked over it, which are search results and a
 * category's detail, and sends the user on to the player. Opening either screen pushes a fragment
 * and turns on the up arrow. The back key and the up arrow both go through handleBackPress, which
 * pops one fragment and, once the stack is empty, restores the search item and the home title.
 * Favorite changes made here, or announced by the player's action string, end in refreshFragments.
 */
package com.melvanor.nazmringtones;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melvanor.nazmringtones.abtractclass.fragment.DBFragment;
import com.melvanor.nazmringtones.fragment.FragmentDetailCategory;
import com.melvanor.nazmringtones.fragment.FragmentHome;
import com.melvanor.nazmringtones.fragment.FragmentSearch;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.Article;
import unnamed.Category;
import unnamed.NetworkUtils;
import unnamed.OnFavoriteChangedListener;
import unnamed.StringUtils;
import unnamed.TaskStatus;

public class MainActivity extends DBFragmentActivity implements DBFragmentActivity.ConnectivityListener{

	public final static String TAG = MainActivity.class.getSimpleName();
	
	
	public boolean exploreRefreshEnabled = true;
	/**
	 * Shows a placeholder while loading, caches in memory and on disk, honours EXIF orientation,
	 * and keeps the old image in the view until the new one is ready.
	 */
	public DisplayImageOptions imageOptions;
	private Menu menu;
	private FragmentHome homeFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_main);
		
		initToolbar();
		appSettings.init(this);

		imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.ic_rect_img_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
		
		// The flag stays set for the activity's lifetime; onDestroy clears it after
		// super.onDestroy().
		appSettings.setActive(true);
		
		// Looked up in the layout just set rather than pushed on fragmentStack, so it sits under
		// every stacked fragment; it can be null, and every use checks it.
		homeFragment = (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.fragment_home);
		
		initFragmentStack();
		loadBannerAd();
		registerActionReceiver();
		setHomeButtonEnabled(false);
		
		// The listener is registered only when the app starts offline, so onConnectivityChanged is
		// not hooked up on an online start.
		if (!NetworkUtils.isOnline(this)) { 
			registerConnectivityListener(this);
		}
		// The image loader is initialised on every start, before the lists request their images.
		initImageLoader();
	}

	private void initToolbar(){
		 setupToolbar();
		 setActionBarTitle(R.string.title_home);
		 resetActionBarElevation();
		 setActionBarColor(getResources().getColor(R.color.colorPrimaryDark));
	}
	
	
	public void openSearch(){
		hideSearchItem();
		setActionBarTitle(R.string.title_search_article);
		// Hides search and pushes the search fragment into the container over the home fragment
		// with empty arguments; the up arrow then leads back through handleBackPress.
		openFragment("TAG_FRAGMENT_SEARCH", R.id.container, FragmentSearch.class.getName(), R.id.fragment_home, new Bundle());
		setHomeButtonEnabled(true);
	}
	
	public void openCategory(Category cat){
		setActionBarTitle(StringUtils.formatTitle(cat.getName()));
		Bundle bundle = new Bundle();
		// The fragment reads the category id from its arguments under KEY_ID.
		bundle.putString("KEY_ID", cat.getId());
		openFragment("TAG_FRAGMENT_DETAIL_CAT", R.id.container, FragmentDetailCategory.class.getName(), R.id.fragment_home, bundle);
		setHomeButtonEnabled(true);
	}
	
	
	
	@Override
	public void clearSession(){
		super.clearSession();
		appSettings.clear();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appSettings.setActive(false);
	}

	@Override
	public void onConnectivityChanged(boolean connected) {
		if(connected) loadBannerAd();
		// The home fragment gets reloadCurrent with the new state whether the device went online
		// or offline.
		if(homeFragment != null) homeFragment.reloadCurrent(connected);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPress()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean handleBackPress(){
		boolean handled = true;
		// True means a fragment came off the stack, so the search item that openSearch hid is
		// shown again; false leaves the press to the default handling.
		if(popFragment(null)) {
			setMenuItemVisible(true, R.id.action_search);
			closeSearchIfEmpty();
		} else {
			handled = false;
		}
		return handled;
	}
	
	
	private void closeSearchIfEmpty(){
		// The home state returns only when the last stacked fragment is gone: search item shown,
		// up arrow off, and the home fragment's title redrawn.
		if(fragmentStack != null && fragmentStack.size() == 0){
			showSearchItem();
			setHomeButtonEnabled(false);
			if(homeFragment != null) homeFragment.updateTitle();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		this.menu = menu;
		setupSearch(menu, R.id.action_search, new ActionCallback() {
			
			@Override
			public void onLoadSucceeded(String message) {
				
			}
			
			@Override
			public void onLoadStarted() {
				// Submitting a search arrives here: the search view closes and a search fragment
				// is pushed; the other three callbacks do nothing.
				closeSearch();
				openSearch();
			}
			
			@Override
			public void onLoadFinished() {
				
			}
			
			@Override
			public void onLoadFailed(String message) {
				
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			return handleBackPress();
		}
		return super.onOptionsItemSelected(item);
	}

	public void setHomeButtonEnabled(boolean enabled) {
		getSupportActionBar().setDisplayShowHomeEnabled(enabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
	}
	
	
	public void refreshFragments(){
		if(homeFragment != null) 
			homeFragment.refreshTabs();
		
		if(fragmentStack != null && fragmentStack.size() > 0){
			for(Fragment f : fragmentStack){
				if(f instanceof DBFragment){
					((DBFragment)f).refreshList();
				}
			}
		}
	}
	
	
	public void setMenuItemVisible(boolean visible, int id){
		// Does nothing until onCreateOptionsMenu has stored the menu, or when the id is not in it.
		if(menu != null){
			MenuItem item = menu.findItem(id);
			if(item != null) item.setVisible(visible);
		}
	}
	
	public void showSearchItem(){
		setMenuItemVisible(true, R.id.action_search);
	}
	
	public void hideSearchItem(){
		setMenuItemVisible(false, R.id.action_search);
	}

	
	public void toggleFavorite(Article a, OnFavoriteChangedListener listener){
		// The stored state decides the action: a favorite is removed, and any other article is
		// added.
		boolean favorite = appSettings.isFavorite(a.getId());
		performFavoriteAction(favorite, a, listener);
	}
	

	/**
	 * The row's menu: add or remove the favorite, as stored now, or share the article.
	 */
	public void showItemMenu(final Article a, final OnFavoriteChangedListener listener){
		final boolean favorite = appSettings.isFavorite(a.getId());
		String[] entries = { getString(favorite ? R.string.title_remove_favorite : R.string.title_add_favorite), getString(R.string.title_share) };
		new AlertDialog.Builder(this).setTitle(StringUtils.formatTitle(a.getTitle())).setItems(entries, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row, 0 for the favorite entry and 1 for share; the favorite
				// state is the one captured when the dialog opened.
				if(which == 0) performFavoriteAction(favorite, a, listener);
				else shareInfo(a);
			}
		}).show();
	}
	
	public void performFavoriteAction(final boolean favorite, Article a, final OnFavoriteChangedListener listener){
		try {
			// 11 removes an existing favorite, 12 adds a new one
			int code = favorite ? 11 : 12;
			// The wrapper refreshes this activity's lists first, then passes the change to the
			// caller's listener, which may be null.
			appSettings.updateFavorite(code, a, new OnFavoriteChangedListener() {
				
				@Override
				public void onFavoriteChanged() {
					refreshFragments();
					if(listener != null) listener.onFavoriteChanged();
				}
			});
		} catch (Exception e) {
			// If updateFavorite throws, the exception is printed and neither the refresh nor the
			// listener runs.
			e.printStackTrace();
		}
	}
	
	
	public void openPlayer(Article a, ArrayList<Article> articles, TaskStatus loadState){
		if(!NetworkUtils.isOnline(this)) {
			showLongToast(R.string.info_lose_internet);
		} else {
			if (articles != null && articles.size() > 0 && a != null) {
				int position = articles.indexOf(a);
				// A shallow clone is stored, so the stored list and the caller's list are separate
				// ArrayLists. It is stored even when the article is absent, with position -1, and
				// then no activity starts.
				appSettings.setArticles((ArrayList<Article>)articles.clone());
				if(position >= 0){
					// PlayArticleActivity.onCreate reads the status, list and index back; for
					// example, tapping the third row of a 20-item list stores index 2.
					appSettings.setStatus(loadState);
					Intent intent = new Intent(this, PlayArticleActivity.class);
					appSettings.setCurrentIndex(position);
					startActivity(intent);
				}
			} 
		}
	}
	
	
	
	@Override
	public void onActionReceived(String action) {
		super.onActionReceived(action);
		// This is the same string that PlayArticleActivity.toggleFavorite sends, so a favorite
		// changed in the player refreshes these lists; case is ignored.
		if(action.equalsIgnoreCase(".action.ACTION_UPDATE_FAVORITE")){
			refreshFragments();
		}
	}

}
