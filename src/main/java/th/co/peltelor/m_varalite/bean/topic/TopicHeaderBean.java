/*
 * Holds a topic header's title and its colour given as decimal strings, which getColorInt turns
 * into numbers.
 */
package th.co.peltelor.m_varalite.bean.topic;

import android.content.Context;

public class TopicHeaderBean {

	private String title;
	private String[] color;
	
	public TopicHeaderBean (Context context, String title, String[] color) {
		try {
			this.title = title;
			this.color = color;
		} catch (Exception e) {
		}
	}
	
	public String getTitle() {
		return title;
	}
	
	public String[] getColor() {
		return color;
	}
	
	/**
	 * Needs at least three numeric entries; {"255","128","0"} gives [255, 128, 0].
	 */
	public int[] getColorInt() {
		int[] rgb = { 255, 255, 255 };
		rgb[0] = Integer.parseInt(color[0]);
		rgb[1] = Integer.parseInt(color[1]);
		rgb[2] = Integer.parseInt(color[2]);
		return rgb;
	}
}
