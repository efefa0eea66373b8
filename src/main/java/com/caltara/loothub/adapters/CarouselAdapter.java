/*
 * Adapter that gives one page per screenshot URL, each loaded into its image view by the
 * ImageLoader singleton that LootHubApplication sets up. A placeholder stays in place until the
 * image arrives. Only the first page gets a click listener, and only when a video link is present;
 * tapping it opens that link.
 */
package com.caltara.loothub.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caltara.loothub.R;
import com.caltara.loothub.utilities.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Screenshot pages of a game for the cover flow. When the game has a video, the first page is its
 * thumbnail and a tap on it opens the video.
 */
public class CarouselAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> images;
	private String videoLink;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public CarouselAdapter(Context context, ArrayList<String> images, String videoLink) {
		this.context = context;
		this.images = images;
		this.videoLink = videoLink;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, empty and failed loads, and images are cached in memory
		// and on disk. RGB_565 stores 2 bytes per pixel instead of 4, so a 1080x1920 shot takes
		// about 4.1 MB rather than 8.3 MB.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_image)
		.showImageForEmptyUri(R.drawable.loading_image)
		.showImageOnFail(R.drawable.loading_image)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null list counts as no pages rather than throwing.
		return images == null ? 0 : images.size();
	}

	@Override
	public String getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.carousel_item, parent, false);
		ImageView screenshot = (ImageView) view.findViewById(R.id.img_screenshot);
		imageLoader.displayImage(images.get(position), screenshot, options);
		// Page 0 is the only page wired to the video, and an empty or null link leaves it without
		// a click listener.
		if (position == 0 && videoLink != null && !videoLink.equals("")) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.openBrowserForInstall(context, videoLink);
				}
			});
		}
		return view;
	}
}
