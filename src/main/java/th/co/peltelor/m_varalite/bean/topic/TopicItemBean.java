/*
 * Carries the display texts, percent text and checked flag of one topic row, plus a Topic object
 * set after construction; the constructor stores each value as given, with no parsing or checks.
 */
package th.co.peltelor.m_varalite.bean.topic;

import android.content.Context;

import java.io.Serializable;

import th.co.peltelor.m_varalite.bean.Topic;

/**
 * Data for one topic row. Its Context field is left out when the row is serialized.
 */
public class TopicItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private transient Context context;
	
	/**
	 * Not set by the constructor; stays null until setTopicObject is called.
	 */
	private Topic topicObject;
	
	private String text1;
	private String text2;
	private String text3;
	private String textPercent;
	/**
	 * Stored as a boxed Boolean, so it is null if the caller passes null.
	 */
	private Boolean isChecked;
	
	public TopicItemBean (Context context, String text1, String text2, 
			String text3, String textPercent, Boolean isChecked) {
		try {
			this.context = context;
			this.text1 = text1;
			this.text2 = text2;
			this.text3 = text3;
			this.textPercent = textPercent;
			this.isChecked = isChecked;
		} catch (Exception e) {
		}
	}
	
	public String getText1() {
		return text1;
	}
	
	public String getText2() {
		return text2;
	}
	
	public String getText3() {
		return text3;
	}
	
	public String getTextPercent() {
		return textPercent;
	}
	
	public Boolean getIsChecked() {
		return isChecked;
	}
	
	public Topic getTopicObject() {
		return topicObject;
	}
	
	public void setTopicObject(Topic topicObject) {
		this.topicObject = topicObject;
	}
}
