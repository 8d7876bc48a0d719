/*
 * Builds a two-level list of meeting agendas. There is one group for each board that has agendas,
 * titled with the first agenda's cabinet name, and one child per agenda showing its getConfNumTH
 * value, its topic count and its description with the meeting place. initAgendaListItem groups the
 * agendas by board id and then walks the board list in its given order, so board order sets group
 * order and agenda order within a board follows the input list. getGroupView and getChildView read
 * the beans built there, and updateItemList rebuilds both structures and notifies the view.
 */
package th.co.peltelor.m_varalite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.agenda.AgendaHeaderBean;
import th.co.peltelor.m_varalite.bean.agenda.AgendaItemBean;
import th.co.peltelor.m_varalite.bean.agenda.AgendaRowBean;
import th.co.peltelor.m_varalite.bean.agenda.AgendaRowBean.ListViewRowType;
import th.co.peltelor.m_varalite.bean.passcode.BoardInformation;
import th.co.peltelor.m_varalite.service.AgendaService;

public class AgendaExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    /**
     * Group rows in display order; each entry is also the key under which its children are stored
     * in _listDataChild.
     */
    private List<AgendaRowBean> _listDataHeader; // header titles
    // child data in format of header title, child title
    private HashMap<AgendaRowBean, List<AgendaRowBean>> _listDataChild;


    private static LayoutInflater inflater = null;

    /**
     * Builds the rows right away, so both lists must be non-null when the adapter is constructed.
     */
    public AgendaExpandableListAdapter(Context context, List<Agenda> agendaDataList, List<BoardInformation> boardDataList) {
        this._context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initAgendaListItem(agendaDataList, boardDataList);
    }

    @Override
    public AgendaRowBean getChild(int groupPosition, int childPosititon) {
        // Looks up the group's header bean, then indexes into the child list stored under it.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View rowView, ViewGroup parent) {

        AgendaRowBean agendaRowBean = getChild(groupPosition, childPosition);
        // Every child row built in initAgendaListItem holds an AgendaItemBean, so this cast
        // matches those rows.
        AgendaItemBean itemBean = (AgendaItemBean)agendaRowBean.getDataObj();

        View view = inflater.inflate(R.layout.adapter_agenda_item, null, false);
        TextView text1TextView = (TextView)view.findViewById(R.id.txv_orgName);
        TextView text2TextView = (TextView)view.findViewById(R.id.txv_accountName);
        TextView text3TextView = (TextView)view.findViewById(R.id.text3TextView);

        // Puts the topic count, stored as text in text2, into the count label.
        String text2 = String.format("จำนวน %s เรื่อง", itemBean.getText2());

        text1TextView.setText(itemBean.getText1());
        text2TextView.setText(text2);
        text3TextView.setText(itemBean.getText3());

        // The count turns black when AgendaService's check on the agenda returns true, and red
        // otherwise.
        if(AgendaService.verifyDownloadedAllTopicInAgendaItem(itemBean.getAgendaObject())){
            text2TextView.setTextColor(Color.parseColor("#000000"));
        }
        else{
            text2TextView.setTextColor(Color.parseColor("#ff0000"));
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View rowView, ViewGroup parent) {

        AgendaRowBean agendaRowBean = this._listDataHeader.get(groupPosition);

        AgendaHeaderBean headerBean = (AgendaHeaderBean)agendaRowBean.getDataObj();

        View view = inflater.inflate(R.layout.adapter_agenda_header, null, false);
        TextView headerTextView = (TextView)view.findViewById(R.id.titleTextView);
        // The title is padded with five leading spaces before it is shown.
        headerTextView.setText("     " + headerBean.getTitle());

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Public and assigns fresh collections itself, so it can be called again to rebuild. Agendas
     * whose board id is not in boardDataList are left out, and boards with no agendas get no
     * group.
     */
    public void initAgendaListItem(List<Agenda> agendaDataList, List<BoardInformation> boardDataList){

        this._listDataHeader = new ArrayList<AgendaRowBean>();
        this._listDataChild = new HashMap<AgendaRowBean, List<AgendaRowBean>>();

        Map<String, List<Agenda>> agendaGroupMap = new HashMap<String, List<Agenda>>();
        int i;

        // First pass buckets agendas by board id, keeping their input order within each bucket.
        for(i=0; i<agendaDataList.size(); i++){
            Agenda agenda = agendaDataList.get(i);

            String boardId = agenda.getBoardId();
            List<Agenda> tempAgendaList = agendaGroupMap.get(boardId);

            if(tempAgendaList == null){
                tempAgendaList = new ArrayList<Agenda>();
            }
            tempAgendaList.add(agenda);
            agendaGroupMap.put(boardId, tempAgendaList);
        }

        int t;
        for(t=0; t<boardDataList.size(); t++){
            // Example: agendas A(b1), B(b2), C(b1) with boards [b2, b1] give the group for B's
            // cabinet holding [B], then the group for A's cabinet holding [A, C].
            List<Agenda> agendaList = agendaGroupMap.get(  boardDataList.get(t).getBoardId() );

            // Any list found here holds at least one agenda, so headerRowBean is set by the i == 0
            // step before the put below.
            if(agendaList != null){
                List<AgendaRowBean> agendaRow = new ArrayList<AgendaRowBean>();
                AgendaRowBean headerRowBean = null;
                for(i=0; i<agendaList.size(); i++){
                    Agenda agenda = agendaList.get(i);

                    if(i == 0){
                        AgendaHeaderBean headerBean = new AgendaHeaderBean(_context, agenda.getCabinetName());
                        headerRowBean = new AgendaRowBean(ListViewRowType.Header, headerBean);
                        this._listDataHeader.add(headerRowBean);
                    }

                    String text3 = agenda.getDescriptionFull()+"\n" + agenda.getMeetingPlace();
                    // Topic count as a string, e.g. 3 topics gives "3", later shown in the count
                    // label.
                    String text2 = Integer.toString(agenda.getTopicList().size());

                    AgendaItemBean itemBean = new AgendaItemBean(_context, agenda.getConfNumTH(), text2, text3, agenda.getAgendaTypes(), agenda.getTopicList());

                    itemBean.setAgendaObject(agenda);

                    AgendaRowBean rowBean = new AgendaRowBean(ListViewRowType.Item, itemBean);
                    agendaRow.add(rowBean);
                }
                // If boardDataList names the same board id twice, the header list gets a second
                // group for that board.
                this._listDataChild.put(headerRowBean, agendaRow);
            }
        }
    }

    public void updateItemList(List<Agenda> agendaDataList, List<BoardInformation> boardList){

        this._listDataHeader.clear();

        this._listDataChild.clear();

        initAgendaListItem( agendaDataList, boardList);

        // Tells the attached list to redraw with the rebuilt groups.
        this.notifyDataSetChanged();

    }

}
