/*
 * Adapter that shows each Countries entry by its name in a one-line dropdown row.
 */
package com.caltara.loothub.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltara.loothub.R;
import com.caltara.loothub.models.Countries;

import java.util.List;

/**
 * Dropdown of country names.
 */
public class CountryListAdapter extends BaseAdapter {

	private Context context;
	List<Countries> countries;
	LayoutInflater inflater;

	public CountryListAdapter(Context context, List<Countries> countries){
		this.context = context;
		this.countries = countries;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The list must not be null, because its size is read from it directly.
		return countries.size();
	}

	@Override
	public Countries getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		TextView textView;
		// A new row keeps its TextView in the view's tag, so a recycled row skips findViewById and
		// only gets the new name.
		if(v==null) {
			v = inflater.inflate(R.layout.layout_dropdown, null);
			textView = (TextView) v.findViewById(R.id.row_title);
			v.setTag(textView);
		} else {
			textView = (TextView) v.getTag();
		}

		textView.setText(countries.get(position).getCountryName());
		return v;
	}
}
