/*
 * Tags one list row as Header or Item and carries its data as an untyped Object, which a reader
 * must cast to match the tag.
 */
package th.co.peltelor.m_varalite.bean.agenda;

public class AgendaRowBean {

	public static enum ListViewRowType {
		Header, Item
	}
	
	private ListViewRowType listViewRowType;
	private Object dataObj;
	
	public AgendaRowBean(ListViewRowType listViewRowType, Object dataObj) {
		this.dataObj = dataObj;
		this.listViewRowType = listViewRowType;
	}
	
	public ListViewRowType getListViewRowType() {
		return listViewRowType;
	}
	
	public Object getDataObj() {
		return dataObj;
	}
}
