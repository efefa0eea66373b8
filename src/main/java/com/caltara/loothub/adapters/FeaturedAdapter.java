/*
 * Backs a list of featured games, building each row with the game icon, an install button and a
 * share button that reveals an overlay of Facebook, Twitter and email targets. Each share or
 * install tap logs a Flurry event with the game name. It then uses the link already on the Game
 * when that link is non-null and non-empty, or else asks the FeaturedFragment to request one,
 * passing the row position, the game id and two string tags. setShareDeepLink and
 * setInstallDeepLink let a caller write fetched links back onto the Game at a position in the
 * list, which the adapter keeps by reference.
 */
package com.caltara.loothub.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.caltara.loothub.MainActivity;
import com.caltara.loothub.R;
import com.caltara.loothub.fragments.FeaturedFragment;
import com.caltara.loothub.models.Game;
import com.caltara.loothub.utilities.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FeaturedAdapter extends BaseAdapter {

	private List<Game> data;
	private Context context;
	private LayoutInflater inflate;
	FeaturedFragment fragment;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	boolean isFeatured;
	View.OnClickListener listener;
	
	public FeaturedAdapter(Context context, 
			List<Game> data, FeaturedFragment fragment) {
		this.context = context;
		this.data = data;
		inflate = LayoutInflater.from(context);
		this.fragment = fragment;
		imageLoader = ImageLoader.getInstance();
		// One option set serves every row: the loading drawable shows while an icon loads, when
		// its URI is empty and when loading fails. Results are cached in memory and on disc as
		// RGB_565, which uses two bytes per pixel.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_image)
		.showImageForEmptyUri(R.drawable.loading_image)
		.showImageOnFail(R.drawable.loading_image)
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Casting the context to Activity means the adapter must be built with an Activity. A new
		// row is inflated on every call and convertView is not reused, so each row carries its own
		// listeners bound to its final position.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View itemView = inflater.inflate(R.layout.featured_list_item, parent,
				false);
		ImageView gameIcon = (ImageView) itemView.findViewById(R.id.game_icon);
		Button share = (Button) itemView.findViewById(R.id.btn_share);
		Button install = (Button) itemView.findViewById(R.id.btn_install);
		final View overlayContainer = itemView.findViewById(R.id.overlay_container);
		// The overlay starts hidden on every new row; the share button shows it and tapping the
		// overlay itself hides it again.
		overlayContainer.setVisibility(View.GONE);
		ImageView fbShare = (ImageView) itemView.findViewById(R.id.img_fb_share);
		ImageView twitterShare = (ImageView) itemView.findViewById(R.id.img_twitter_share);
		ImageView mailShare = (ImageView) itemView.findViewById(R.id.img_mail_share);
		imageLoader.displayImage(data.get(position).getGameIcon(), gameIcon, options);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				overlayContainer.setVisibility(View.VISIBLE);
			}
		});		
		
		fbShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("LOOTHUB_SHARE_"+data.get(position).getGameName());
				// Example: a game whose deep link is null or "" takes the else branch and calls
				// sendDeepLinkRequest with the tags "shareDeepLink" and "shareFB" instead of
				// opening the share dialog.
				if(data.get(position).getDeepLink()!=null && !data.get(position).getDeepLink().equals(""))
					fragment.showFBShareDialog(data.get(position).getDeepLink());
				else
					fragment.sendDeepLinkRequest(position, data.get(position).getGlnGameId(), "shareDeepLink", "shareFB");
				
			}
		});
		
		twitterShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("LOOTHUB_SHARE_"+data.get(position).getGameName());
				if(data.get(position).getDeepLink()!=null && !data.get(position).getDeepLink().equals(""))
					Utils.shareOnTwitter(context, data.get(position).getDeepLink());
				else
					fragment.sendDeepLinkRequest(position, data.get(position).getGlnGameId(), "shareDeepLink", "shareTwitter");
			}
		});
		
		install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("LOOTHUB_INSTALL_"+data.get(position).getGameName());
				// Install checks the referrer link rather than the share link, and passes
				// "InstallDeepLink" as both tags when the link must be fetched.
				if(data.get(position).getReferrerDeepLink()!=null 
						&& !data.get(position).getReferrerDeepLink().equals(""))
					Utils.openBrowserForInstall(context, data.get(position).getReferrerDeepLink());
				else
					fragment.sendDeepLinkRequest(position, data.get(position).getGlnGameId(), "InstallDeepLink", "InstallDeepLink");
			}
		});
		
		mailShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("LOOTHUB_SHARE_"+data.get(position).getGameName());
				if(data.get(position).getDeepLink()!=null && !data.get(position).getDeepLink().equals(""))
					Utils.shareOnEmail(context, data.get(position).getDeepLink());
				else
					fragment.sendDeepLinkRequest(position, data.get(position).getGlnGameId(), "shareDeepLink", "shareEmail");
			}
		});
		
		overlayContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				overlayContainer.setVisibility(View.GONE);
			}
		});
					
		// Tapping the row opens fragment 11 with the game in a bundle. The context must be a
		// MainActivity, or this cast throws.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// putSerializable takes the whole Game, so Game has to implement Serializable for
				// this call to compile.
				bundle.putSerializable("gameObject", data.get(position));
				((MainActivity)context).loadFragment(11, bundle);
				
			}
		});
		
		return itemView;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView is never asked for one.
		return data != null ? data.size() : 0;
	}

	@Override
	public Game getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Stores a fetched share link through setDeepLinkShare on the Game at position; position
	 * indexes the same list the rows are built from.
	 */
	public void setShareDeepLink(String deepLinkUrl, int position){
		data.get(position).setDeepLinkShare(deepLinkUrl);
	}
	
	/**
	 * Same as setShareDeepLink, but the link goes to setDeepLinkInstall on that Game.
	 */
	public void setInstallDeepLink(String deepLinkUrl, int position){
		data.get(position).setDeepLinkInstall(deepLinkUrl);
	}
}
