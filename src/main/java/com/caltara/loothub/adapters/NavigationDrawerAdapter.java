/*
 * RecyclerView adapter for the navigation drawer that maps positions onto three kinds of row.
 * Position 0 is a header showing the user name, id and token balance, read from preferences
 * through Utils. The last position is a bottom row holding a logout image. Every position in
 * between is a title-and-icon row built from a NavDrawerItem. The list therefore has to include
 * entries for the header and bottom slots, since getItemCount counts them and onBindViewHolder
 * reads data at each position it binds.
 */
package com.caltara.loothub.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltara.loothub.R;
import com.caltara.loothub.models.NavDrawerItem;
import com.caltara.loothub.utilities.Utils;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Starts as an empty list, but the constructor replaces it with the caller's list, which
	 * delete then changes in place.
	 */
	List<NavDrawerItem> data = Collections.emptyList();
	private LayoutInflater inflater;
	private Context context;
	private final int TYPE_HEADER = 0;
	private final int TYPE_ITEM = 1;
	private final int TYPE_BOTTOM = 2;

	public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	/**
	 * Removes the entry from the list, then tells the RecyclerView which position was removed so
	 * it can animate that change without a full rebind. Removing index 0 or the last index changes
	 * which entry is treated as the header or the bottom row.
	 */
	public void delete(int position) {
		data.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder;

		// Each layout is inflated with a null parent, so the root's layout params are not taken
		// from the RecyclerView.
		if (viewType == TYPE_HEADER) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_header, null);
			holder = new HeaderHolder(v);

		} else if (viewType == TYPE_BOTTOM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_bottom, null);
			holder = new BottomHolder(v);

		} else {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.nav_drawer_row, null);
			holder = new ListViewHolder(v);

		}

		return holder;

	}

	class HeaderHolder extends RecyclerView.ViewHolder {
		TextView fullName;
		TextView id;
		TextView balance;

		public HeaderHolder(View itemView) {
			super(itemView);
			fullName = (TextView) itemView.findViewById(R.id.txt_full_name);
			id = (TextView) itemView.findViewById(R.id.txt_user_name);
			balance = (TextView) itemView.findViewById(R.id.txt_balance_amount);
		}

	}

	class ListViewHolder extends RecyclerView.ViewHolder {
		TextView title;
		ImageView imageView;

		public ListViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.home_title);
			imageView = (ImageView) itemView.findViewById(R.id.home_icon);
		}
	}

	class BottomHolder extends RecyclerView.ViewHolder {
		ImageView logoutImage;

		public BottomHolder(View itemView) {
			super(itemView);
			logoutImage = (ImageView) itemView.findViewById(R.id.logout_btn);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The header test comes first, so in a one-item list position 0 is the header, not the
		// bottom row. With five items, positions 1 to 3 are ordinary rows and 4 is the bottom.
		if (position == 0) {
			return TYPE_HEADER;
		} else {
			if (position == data.size() - 1) {
				return TYPE_BOTTOM;
			} else {

				return TYPE_ITEM;
			}
		}
	}

	private boolean isPositionHeader(int position) {
		return position == 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		NavDrawerItem current = data.get(position);

		if (holder instanceof HeaderHolder) {
			HeaderHolder headerHolder = (HeaderHolder) holder;
			// The header text is read from preferences on every bind, falling back to "" for the
			// id and name and to "0" for the token total.
			String userID = Utils.getDataFromPreferences("user_id", "", context);
			String userName = Utils.getDataFromPreferences("user_name", "",
					context);
			String totalTokens = Utils.getDataFromPreferences("total_tokens",
					"0", context);
			Utils.getDataFromPreferences("used_tokens",
					"0", context);

			headerHolder.fullName.setText("User Name : " + userName);
			headerHolder.id.setText("ID : " + userID);
			headerHolder.balance.setText(totalTokens);

		} else if (holder instanceof ListViewHolder) {
			ListViewHolder listViewHolder = (ListViewHolder) holder;

			listViewHolder.title.setText(current.getTitle());
			listViewHolder.imageView.setImageResource(current.getImage());
		} else if (holder instanceof BottomHolder) {
			BottomHolder bottomHolder = (BottomHolder) holder;
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}
}
