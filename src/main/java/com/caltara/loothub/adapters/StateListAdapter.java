/*
 * Adapts a list of State objects into dropdown rows, each showing the state's name.
 */
package com.caltara.loothub.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltara.loothub.R;
import com.caltara.loothub.models.State;

import java.util.List;

public class StateListAdapter extends BaseAdapter {

	private Context context;
	List<State> states;
	LayoutInflater inflater;
	
	public StateListAdapter(Context context, List<State> states){
		this.context = context;
		this.states = states;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return states.size();
	}

	@Override
	public State getItem(int position) {
		return states.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Cell cell;
		final State state = states.get(position);
		// A view is inflated and its TextView cached in a Cell tag only when there is no view to
		// recycle. Recycled views reuse the cached TextView, so only the text is reset for each
		// position.
		if(v==null) {
			cell = new Cell();
			v = inflater.inflate(R.layout.layout_dropdown, null);
			cell.textView = (TextView) v.findViewById(R.id.row_title);
			v.setTag(cell);
		} else {
			cell = (Cell) v.getTag();
		}
		
		cell.textView.setText(state.getStateName());
		return v;
	}
	
	  /**
	   * Declared static so it holds no reference to the adapter.
	   */
	  static class Cell {
		public TextView textView;
	}
}
