/*
 * Binds a list of channels to item_channel rows, filling each row's name and title views from the
 * channel at that position. Rows the adapter view passes back are reused rather than inflated
 * again.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.GalriNor.code.R;

import model.Channel;

import java.util.ArrayList;

/**
 * Shows each item's name and its title: the programme now on a live channel, or an info page's value.
 */
public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Channel> channels;

	public ChannelAdapter(Context context, ArrayList<Channel> channels) {
		this.context = context;
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its old texts until both setText calls below overwrite them.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
		}
		// readCategories sets only id and name, so title stays null until other code fills it, and
		// the row then shows no title.
		Channel channel = channels.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(channel.name);
		((TextView) convertView.findViewById(R.id.item_title)).setText(channel.title);
		return convertView;
	}
}
