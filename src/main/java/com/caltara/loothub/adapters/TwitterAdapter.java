/*
 * Lists Twitter contacts, each with a name, a profile image and an invite button whose state
 * follows the contact's invited flag. Tapping invite marks the contact as invited and asks the
 * hosting TwitterInviteActivity to send a message to that contact's id, so the context passed in
 * must be that activity.
 */
package com.caltara.loothub.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltara.loothub.R;
import com.caltara.loothub.TwitterInviteActivity;
import com.caltara.loothub.models.TwitterContact;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TwitterAdapter extends BaseAdapter {

	private List<TwitterContact> contacts;
	private Context context;
	LayoutInflater inf;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	String message;

	public TwitterAdapter(List<TwitterContact> data, Context con, String message) {
		contacts = data;
		context = con;
		this.message = message;
		inf = LayoutInflater.from(context);

		imageLoader = ImageLoader.getInstance();
		// The image_loader drawable shows while an image loads, when its URI is empty and when
		// loading fails; results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_loader) 
				.showImageForEmptyUri(R.drawable.image_loader) 
				.showImageOnFail(R.drawable.image_loader)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int pos) {
		return contacts.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		// Each call inflates a fresh row instead of reusing convertView, and the invite button's
		// state is set from the model every time.
		View view = inf.inflate(R.layout.twitter_layout, parent, false);

		TextView name = (TextView) view.findViewById(R.id.name);
		ImageView followerPic = (ImageView) view
				.findViewById(R.id.img_twitter_follower);

		final Button invite = (Button) view.findViewById(R.id.invite);

		name.setText(contacts.get(pos).getName());
		imageLoader.displayImage(contacts.get(pos).getImage(), followerPic,
				options);
		if (contacts.get(pos).getInvited()) {
			invite.setEnabled(false);
			invite.setText("Invited");
		} else {
			invite.setEnabled(true);
			invite.setText("Invite");
		}
		invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled at once, as when the row is built from the flag set below.
				invite.setEnabled(false);
				invite.setText("Invited");
				// The flag is kept on the contact in the list, so a row rebuilt after scrolling
				// still shows as invited. sendMessage runs after the button is changed, so if it
				// fails the button stays disabled.
				contacts.get(pos).setInvited(true);
				((TwitterInviteActivity) context).sendMessage(contacts.get(pos)
						.getId());

			}
		});
		return view;
	}
}
