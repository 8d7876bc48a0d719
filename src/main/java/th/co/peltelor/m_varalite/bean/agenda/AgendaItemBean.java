/*
 * Carries the three text values, topic-type strings and topic list of one agenda row, plus an
 * Agenda object set after construction. The constructor stores references to the given array and
 * list as they are, so later changes the caller makes to them show through the getters.
 */
package th.co.peltelor.m_varalite.bean.agenda;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.Topic;

public class AgendaItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Context is not Serializable, so it is left out when this bean is serialized.
	 */
	private transient Context context;
	
	/**
	 * Not set by the constructor; stays null until setAgendaObject is called.
	 */
	private Agenda agendaObject;
	
	private String text1;
	private String text2;
	private String text3;
	private String[] topicTypeList;
	private List<Topic> topicList;
	
	public AgendaItemBean(Context context, String text1, String text2, 
			String text3, String[] topicTypeList, List<Topic> topicList) {
		try {
			this.context = context;
			this.text1 = text1;
			this.text2 = text2;
			this.text3 = text3;
			this.topicTypeList = topicTypeList;
			this.topicList = topicList;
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
	public String[] getTopicTypeList() {
		return topicTypeList;
	}
	public List<Topic> getTopicList() {
		return topicList;
	}
	public Agenda getAgendaObject() {
		return agendaObject;
	}
	public void setAgendaObject(Agenda agendaObject) {
		this.agendaObject = agendaObject;
	}
}
