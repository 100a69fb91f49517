/*
 * Shows the article list that MainActivity.openPlayer stored in appSettings, with a photo pager,
 * title and volume lines, favorite and share buttons, and one audio clip for the article on
 * screen. Swipes, the Prev and Next buttons, and loadMore all move currentIndex and then call
 * showArticle, which stops audio, fills the header and brings the pager and buttons into line.
 * These paths share articles, fragmentStack and loadState, and loadMore appends to the first two
 * and can switch loadState off. Missing or empty stored data closes the activity at once.
 */
package com.melvanor.nazmringtones;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.melvanor.nazmringtones.abtractclass.fragment.FragmentListPagerAdapter;
import com.melvanor.nazmringtones.fragment.FragmentShowPhoto;
import com.melvanor.nazmringtones.view.MaterialDesignIconView;

import java.util.ArrayList;

import unnamed.ApiRequests;
import unnamed.AppLog;
import unnamed.Article;
import unnamed.FavoriteList;
import unnamed.NetworkUtils;
import unnamed.OnFavoriteChangedListener;
import unnamed.StringUtils;
import unnamed.TaskStatus;
import unnamed.ThreadPoolManager;

/**
 * Pager with one photo page per article from appSettings, plus a trailing loader page while
 * loadState.canLoadMore() is true. Page i always maps to articles[i].
 */
public class PlayArticleActivity extends DBFragmentActivity implements View.OnClickListener, DBFragmentActivity.ConnectivityListener{

	public DisplayImageOptions imageOptions;
	private ViewPager viewPager;
	private TextView titleText, volumeText;
	private Button prevButton, nextButton;
	
	private ArrayList<Article> articles;
	private Article currentArticle;
	private MediaPlayer mPlayer;
	/**
	 * mType is -1 while no clip is loaded, and it becomes the clip type from the start of
	 * preparation until release.
	 */
	private int mType = -1, currentIndex;
	private TaskStatus loadState;

	private FragmentListPagerAdapter mAdapter;
	private MaterialDesignIconView favoriteIcon;
	
	public final static String TAG = PlayArticleActivity.class.getSimpleName();
	
	/**
	 * onCreate sets this activity as the click listener of each of these views, so each one must
	 * exist in activity_play_article.
	 */
	public final static int[] buttonIds = new int[]{ R.id.btn_back, R.id.btn_share, R.id.btn_favorite, R.id.btn_volume1, R.id.btn_prev, R.id.btn_next };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_article);
		
		currentIndex = appSettings.getCurrentIndex();
		// finish() does not end onCreate, so the nested else branches are what keep the setup from
		// running on bad data.
		if(currentIndex < 0) closeActivity();
		else {
			articles = appSettings.getArticles();
			loadState = appSettings.getStatus();
			// currentIndex must also be below articles.size(), because articles.get(currentIndex)
			// below is not range-checked.
			if(articles == null || articles.size() == 0 || loadState == null) closeActivity();
			else {
				for(int id : buttonIds) findViewById(id).setOnClickListener(this);
				
				imageOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.ic_rect_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
				
				titleText = (TextView) findViewById(R.id.tv_word1);
				titleText.setTypeface(regularTypeface);
				titleText.setSelected(true);
				volumeText = (TextView) findViewById(R.id.tv_volume1);
				volumeText.setTypeface(regularTypeface);
				viewPager = (ViewPager) findViewById(R.id.view_pager);
				favoriteIcon = (MaterialDesignIconView) findViewById(R.id.btn_favorite);
				prevButton = (Button) findViewById(R.id.btn_prev);
				nextButton = (Button) findViewById(R.id.btn_next);
				// This runs before initPager attaches the adapter, and initPager then moves the
				// pager to currentIndex itself.
				showArticle(articles.get(currentIndex));
				
				initFragmentStack();
				initPager();
				loadBannerAd();
				
				// Here the listener is registered on every start, and reconnecting only reloads
				// the banner.
				registerConnectivityListener(this);
			}
		}
	}

	
	private void initPager(){
		if(articles != null && articles.size() > 0){
			for (int i = 0; i < articles.size(); i++) {
				addPage(articles.get(i), false);
			}
			// For example, 20 articles with more available give 21 pages, and the loader sits at
			// position 20.
			if(loadState.canLoadMore()) addPage(null, true);
			
			// Every later change to fragmentStack, made in loadMore, is followed by
			// notifyDataSetChanged.
			mAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentStack);
			viewPager.setAdapter(mAdapter);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					FragmentShowPhoto f = (FragmentShowPhoto) fragmentStack.get(position);
					// reaching the trailing loader page fetches the next batch
					if(position == fragmentStack.size() - 1 && f.isLoadingPage()) { 
						loadMore();
					} else if(position < articles.size()){
						currentIndex = position;
						showArticle(articles.get(position));
					} 
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

				@Override
				public void onPageScrollStateChanged(int state) {}
			});
			
			viewPager.setOffscreenPageLimit(1);
			viewPager.setCurrentItem(currentIndex);
		}
	}
	
	
	public void addPage(Article a, boolean isLoader){
		Bundle bundle = new Bundle();
		// Loader pages carry only KEY_LOADING. Article pages carry the image URL under path_image,
		// and the article must be non-null in that case.
		if(isLoader) {
			bundle.putBoolean("KEY_LOADING", true);
		} else {
			String imageUrl = String.format("http://content.example/lernen/nazm/zafar/artikel/%1$s", a.getImage());
			bundle.putString("path_image", imageUrl);
		}
		fragmentStack.add(Fragment.instantiate(this, FragmentShowPhoto.class.getName(), bundle));
	}
	
	
	public void showArticle(Article a){
		if(a != null){
			// Changing article always releases the player first, so a clip never keeps playing
			// under another article; a null article changes nothing.
			releasePlayer();
			currentArticle = a;
			titleText.setText(StringUtils.formatTitle(a.getTitle()));
			volumeText.setText(a.getVolume());
			
			// indexOf finds the first equal article, so the pager follows the article itself, not
			// currentIndex.
			viewPager.setCurrentItem(articles.indexOf(a));
			updateNavButtons();
			
			boolean favorite = appSettings.isFavorite(a.getId());
			favoriteIcon.setText(Html.fromHtml(getString(favorite ? R.string.icon_heart : R.string.icon_heart_outline)));
			favoriteIcon.setTextColor(getResources().getColor(favorite ? R.color.colorAccent : R.color.white));
		}
	}
	
	
	private void nextArticle(){
		if(articles != null && articles.size() > 0){
			int size = articles.size();
			
			currentIndex++;
			// Past the end, the index is pulled back to the last item. At 600 articles or more, a
			// toast names the limit and the last item is shown again. Below that, and with more to
			// load, loadMore takes over, and its success path calls nextArticle again. Example:
			// size 20 at index 19 gives 20, which goes back to 19 and calls loadMore; once 20 more
			// arrive, the next call moves to 20.
			if(currentIndex >= size) {
				currentIndex = size - 1;
				if(size >= 600){
					showLongToast(String.format(getString(R.string.format_more_than), String.valueOf(600)));
				} else if(loadState.canLoadMore()){
					loadMore();
					return;
				}
			}
			
			appSettings.setCurrentIndex(currentIndex);
			showArticle(articles.get(currentIndex));
		}
	}
	
	
	private void previousArticle(){
		if(articles != null && articles.size() > 0){
			currentIndex--;
			// Clamped at 0, so Prev on the first article only shows it again.
			if(currentIndex < 0) currentIndex = 0;
			appSettings.setCurrentIndex(currentIndex);
			showArticle(articles.get(currentIndex));
		}
	}
	
	private void updateNavButtons(){
		if(articles != null && articles.size() > 0){
			int size = articles.size();
			
			// A one-item list hides both buttons. Prev hides on the first item. Next hides on the
			// last item only when nothing more can load, so with size 20, index 19 and more
			// available, both stay visible and Next leads to loadMore.
			if(size <= 1){
				nextButton.setVisibility(View.INVISIBLE);
				prevButton.setVisibility(View.INVISIBLE);
			} else if(currentIndex == 0){
				prevButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			} else if(currentIndex == (size - 1) && !loadState.canLoadMore()){
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
			} else {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	@Override
	public void hideBannerAd(){
		// INVISIBLE rather than GONE keeps the banner's space in the layout.
		if(adLayout != null) adLayout.setVisibility(View.INVISIBLE);
	}
	
	private void closeActivity(){
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the activity here; fragments are not popped.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onConnectivityChanged(boolean connected) {
		if(connected) loadBannerAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			closeActivity();
			break;
		case R.id.btn_prev:
			previousArticle();
			break;
		case R.id.btn_next:
			nextArticle();
			break;
		case R.id.btn_share:
			if(currentArticle != null) shareInfo(currentArticle);
			break;
		case R.id.btn_favorite:
			if(currentArticle != null) toggleFavorite(currentArticle);
			break;
		case R.id.btn_volume1:
			if(currentArticle != null) setUpMedia(1);
			break;
		}
	}


	public void toggleFavorite(Article a){
		try {
			// favorite holds the state before the change, so the callback sets the icon to its
			// opposite; if updateFavorite throws, the icon stays as it was.
			final boolean favorite = appSettings.isFavorite(a.getId());
			// 11 removes an existing favorite, 12 adds a new one
			int code = favorite ? 11 : 12;
			appSettings.updateFavorite(code, a, new OnFavoriteChangedListener() {
				
				@Override
				public void onFavoriteChanged() {
					// MainActivity.onActionReceived matches this string and refreshes its lists.
					sendAction(".action.ACTION_UPDATE_FAVORITE");
					// The icon change is posted to the UI thread, whichever thread the callback
					// arrives on.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							favoriteIcon.setText(Html.fromHtml(getString(favorite ? R.string.icon_heart_outline : R.string.icon_heart)));
							favoriteIcon.setTextColor(getResources().getColor(favorite ? R.color.white : R.color.colorAccent));
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releasePlayer();
	}

	public void releasePlayer(){
		try {
			if(mPlayer != null){
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mType is reset even when no player existed, and that reset lets setUpMedia start a new
		// clip.
		mType = -1;
	}
	
	
	private void setUpMedia(final int type) {
		AppLog.log(TAG,"==========>setUpMedia"+" mType="+mType+"==>type="+type);
		// While a clip is preparing or playing, mType is above 0 and the press is ignored, so
		// repeated presses don't stack players.
		if(mType <= 0) {
			releasePlayer();
			String url = "";
			if(type == 1){
				if(!StringUtils.isEmpty(currentArticle.getAudio())) url = String.format("http://content.example/lernen/nazm/zafar/artikel/%1$s", currentArticle.getAudio());
			} 
			AppLog.log(TAG,"==========>setUpMedia"+" url="+url);
			// An article with no audio name leaves url empty, and nothing happens, not even the
			// loading text.
			if(!StringUtils.isEmpty(url)) {
				mType = type;
				// The volume line shows the loading text until onPrepared sets the playing text,
				// and it returns to the volume on completion or error.
				setTitleLoading(type, true);
				mPlayer = new MediaPlayer();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						if(type == 1){
							volumeText.setText(R.string.title_playing);
						}
						mPlayer.start();
					}
				});
				mPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						setTitleLoading(type, false);
						releasePlayer();
					}
				});
				mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						showLongToast(R.string.info_audio_error);
						setTitleLoading(type, false);
						releasePlayer();
						return false;
					}
				});
				try {
					mPlayer.setDataSource(url);
					// prepareAsync returns at once, and playback starts in onPrepared.
					mPlayer.prepareAsync();
				} catch (Exception e) {
					e.printStackTrace();
					releasePlayer();
					showLongToast(R.string.info_audio_error);
					setTitleLoading(type, false);
				}
			}
		}
	}
	
	
	private void setTitleLoading(int type, boolean loading){
		if(currentArticle != null){
			if(type == 1) volumeText.setText( loading ? getString(R.string.title_loading) : currentArticle.getVolume());
		}
	}
	
	
	public void loadMore(){
		// This runs only while loadState allows more; offline it shows a toast and the loader page
		// stays.
		if(loadState != null && loadState.canLoadMore()){
			if(!NetworkUtils.isOnline(this)) {
				showLongToast(R.string.info_lose_internet);
			} else {
				// The dialog stays up until the UI-thread block dismisses it, which happens on
				// every outcome.
				showProgressDialog();
				ThreadPoolManager.getInstance().getNetworkExecutor().execute(new Runnable() {
					// Written on the network thread and read in the runOnUiThread block below.
					public FavoriteList result;

					@Override
					public void run() {
						// The status code picks the request: 1 gets the latest articles, 2
						// searches and 3 loads by category, with 2 and 3 also passing loadState's
						// label. Each request passes the current list size and 20. Any other code
						// leaves result null, which ends in the server-error toast.
						int code = loadState.getCode();
						if (code == 1) {
							result = ApiRequests.fetchLatestArticles(PlayArticleActivity.this, articles.size(), 20);
						} else if (code == 3) {
							result = ApiRequests.fetchArticlesByCategory(PlayArticleActivity.this, articles.size(), 20, loadState.getLabel());
						} else if (code == 2) {
							result = ApiRequests.searchArticles(PlayArticleActivity.this, articles.size(), 20, loadState.getLabel());
						} 
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								if (result == null) {
									showLongToast(R.string.info_server_error);
								} else if (result.isSuccess()) {
									ArrayList<Article> list = result.getArticles();
									if (list != null && list.size() > 0) {
										for (Article a : list) articles.add(a);
										// A full batch of 20 keeps paging open until the list
										// reaches 600, and a shorter batch ends it. Example: 580
										// plus 20 makes 600, which closes paging, so no new loader
										// page is added.
										if(list.size() >= 20){
											if(articles.size() >= 600) loadState.setCanLoadMore(false);
											else loadState.setCanLoadMore(true);
										} else loadState.setCanLoadMore(false);
										
										
										// the current loader page turns into the first new article
										String imageUrl = String.format("http://content.example/lernen/nazm/zafar/artikel/%1$s", list.get(0).getImage());
										AppLog.log(TAG, "====>update fragment loading="+imageUrl);
										// The last page is taken to be the loader page added while
										// canLoadMore was true, and it is reused for list[0].
										FragmentShowPhoto loader = (FragmentShowPhoto) fragmentStack.get(fragmentStack.size() - 1);
										loader.setLoadingPage(false);
										loader.setImageUrl(imageUrl);
										// Starts at 1 because list[0] went into the reused loader
										// page, which keeps page i aligned with articles[i].
										for(int i=1; i<list.size(); i++){
											addPage(list.get(i), false);
										}
										
										if(loadState.canLoadMore()) {
											addPage(null, true);
										}
										if(mAdapter != null) mAdapter.notifyDataSetChanged();
										
										// Steps from the old last article onto the first new one,
										// which redraws the header, the pager and the buttons.
										nextArticle();
									} else {
										// An empty batch ends paging and takes the loader page out
										// of the pager, and updateNavButtons then hides Next on the
										// last item.
										loadState.setCanLoadMore(false);
										fragmentStack.remove(fragmentStack.size() - 1);
										if(mAdapter != null) mAdapter.notifyDataSetChanged();
										updateNavButtons();
									}

								} else {
									// A failed response ends paging for this activity and removes
									// the loader page, as an empty batch does.
									String message = result.getMessage();
									if (StringUtils.isEmpty(message)) showToast(R.string.info_server_error);
									else showToast(message);
									loadState.setCanLoadMore(false);
									fragmentStack.remove(fragmentStack.size() - 1);
									if(mAdapter != null) mAdapter.notifyDataSetChanged();
									updateNavButtons();
								}
							}
						});
					}
				});
			}
		}
	}
}
