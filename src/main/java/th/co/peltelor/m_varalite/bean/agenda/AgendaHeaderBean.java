/*
 * Holds the title text of one agenda header row; the passed Context is not kept.
 */
package th.co.peltelor.m_varalite.bean.agenda;

import android.content.Context;

public class AgendaHeaderBean {
	
	private String title;
	
	public AgendaHeaderBean(Context context, String title) {
		try {
			this.title = title;
		} catch (Exception e) {
		}
	}

	public String getTitle() {
		return title;
	}

}
