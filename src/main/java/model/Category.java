/*
 * One category of live channels or on-demand items, holding its items in display order.
 */
package model;

import java.util.ArrayList;

public class Category {
	public int id;
	public String name;
	// 0 live, otherwise video on demand
	public int type;
	public ArrayList<Channel> channels = new ArrayList<>();
	// ms of the last category EPG fetch
	public long epgUpdateTime;
}
