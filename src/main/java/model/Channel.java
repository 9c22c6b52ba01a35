/*
 * Plain data holder for one item; login fills only id and name, leaving the text fields null and
 * the times at zero.
 */
package model;

/**
 * A live channel, a film or an episode; on the info pages a label and its value (title).
 * Times are seconds since the epoch.
 */
public class Channel {
	public int id;
	public String name;
	public String title;
	public String nextTitle;
	public long startTime;
	public long endTime;
	public long nextStartTime;
	public long epgCheckTime;
}
