/*
 * Tags one topic list row as Header or Item and carries its data as an untyped Object, cast by
 * readers to match the tag.
 */
package th.co.peltelor.m_varalite.bean.topic;

public class TopicRowBean {
	public static enum ListViewRowType {
		Header, Item
	}
	
	private ListViewRowType listViewRowType;
	private Object dataObj;
	
	public TopicRowBean(ListViewRowType listViewRowType, Object dataObj) {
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
