/*
 * Feeds a grid or list with one row per category, showing only the category's name and reusing
 * rows the view hands back.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.GalriNor.code.R;

import model.Category;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list itself, so later changes to that list appear after the adapter view
	 * is told its data changed.
	 */
	private ArrayList<Category> categories;

	public CategoryAdapter(Context context, ArrayList<Category> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item click reports the same number for both.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; attachToRoot false lets the parent
			// supply layout params while the adapter view adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_name)).setText(categories.get(position).name);
		return convertView;
	}
}
