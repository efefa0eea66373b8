/*
 * Pager adapter for a home-screen image slider. Each entry in images is split into a game id and
 * an image URL, and the image is loaded into a page. Tapping a page asks the HomeFragment to
 * request a deep link for that game. addTimer starts, at most once per adapter, a runnable that
 * moves the pager forward every three seconds and wraps back to the first page.
 */
package com.caltara.loothub.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caltara.loothub.R;
import com.caltara.loothub.fragments.HomeFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class HomeImageSliderAdapter extends PagerAdapter {

	private LayoutInflater inflater = null;

	private Context mContext;
	/**
	 * Public and kept by reference, so the page count follows whatever list the caller passed in;
	 * getCount treats null as no pages.
	 */
	public ArrayList<String> images;
	
	boolean isThreadStarted = false;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	HomeFragment homeFragment;
	public HomeImageSliderAdapter(Context context, ArrayList<String> images, HomeFragment fragment) {

		mContext = context;
		this.images = images;
		
		
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		isThreadStarted = false;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_image) 
		.showImageForEmptyUri(R.drawable.loading_image)
		.showImageOnFail(R.drawable.loading_image)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		homeFragment = fragment;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View v = inflater.inflate(R.layout.slider_item, null);
		final ImageView iv = (ImageView) v.findViewById(R.id.highlights_image);
		
		// Each entry is "gameId;imageUrl"
		String imgDetails = images.get(position);
		StringTokenizer tokenizer = new StringTokenizer(imgDetails, ";");
		// StringTokenizer skips empty tokens, so "7;a.png" gives gameId "7" and url "a.png". An
		// entry with no ';' makes the second nextToken throw NoSuchElementException.
		final String gameId = tokenizer.nextToken();
		String url = tokenizer.nextToken();
		imageLoader.displayImage(url, iv, options);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setTag(position);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				 homeFragment.sendDeepLinkRequest(gameId);
			}
		});
		((ViewPager) container).addView(v, 0);
		// Returning the inflated view itself is what lets isViewFromObject match pages by identity
		// and lets destroyItem remove that same view.
		return v;

	}

	public void addTimer(View v, final ViewGroup container) {
		// isThreadStarted stops a second runnable from starting; it is not reset here, so later
		// calls do nothing.
		if (!isThreadStarted) {
			isThreadStarted = true;
			final int arraySize = images.size();
			final ImageView iv = (ImageView) v
					.findViewById(R.id.highlights_image);
			// Cycles through the pages, rescheduling itself on the image view
			final Runnable changePage = new Runnable() {
				// With three images the pager shows pages 0, 1, 2, 0 and so on. arraySize is
				// captured when the timer starts, so pages added to the list later are not
				// included in the cycle.
				int currentIndex = 0;
				int updateInterval = 3000;

				@Override
				public void run() {
					((ViewPager) container).setCurrentItem(currentIndex, true);
					currentIndex++;
					if (currentIndex == arraySize) {
						currentIndex = 0;
					}
					// Posting on the page's image view keeps the loop on the UI thread and
					// schedules the next page change 3000 ms later.
					iv.postDelayed(this, updateInterval);
				}
			};
			changePage.run();
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	
}
