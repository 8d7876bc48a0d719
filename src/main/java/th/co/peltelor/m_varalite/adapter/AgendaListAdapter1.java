/*
 * Shows meeting agendas as one flat ListView in which each board's agendas are preceded by a
 * header row titled with the first agenda's cabinet name. The constructor sorts the agenda list by
 * conference number descending and the board list by board number ascending, in place on the
 * caller's lists. initAgendaListItem then flattens them into agendaRowListItem. getView picks the
 * header or item layout from each row's type, and updateItemList rebuilds the rows without sorting
 * again.
 */
package th.co.peltelor.m_varalite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class AgendaListAdapter1 extends BaseAdapter{

    private Context context;
    private static LayoutInflater inflater = null;
    /**
     * Flattened rows in display order: a Header row followed by that board's Item rows, repeated
     * per board.
     */
    private ArrayList<AgendaRowBean> agendaRowListItem = new ArrayList<AgendaRowBean>();

    /**
     * Orders by confNum descending as plain string comparison, so "9" sorts before "10" because
     * '9' is greater than '1'.
     */
    private static Comparator<Agenda> comparatorSortAgendaList = new Comparator<Agenda>() {
        @Override
        public int compare(Agenda lhs, Agenda rhs) {
            String lhsConfNum = lhs.getConfNum();
            String rhsConfNum = rhs.getConfNum();
            return rhsConfNum.compareTo(lhsConfNum);
        }
    };
    /**
     * Ascending string order of board number, so "10" comes before "2".
     */
    private static Comparator<BoardInformation>  comparatorSortAgendaList_borad = new Comparator<BoardInformation>() {
        @Override
        public int compare(BoardInformation lhs, BoardInformation rhs) {
            String lhsBoardNo = lhs.getBoardNo();
            String rhsBoardNo = rhs.getBoardNo();
            return lhsBoardNo.compareTo(rhsBoardNo);
        }
    };


    public AgendaListAdapter1(Context context, List<Agenda> agendaDataList, List<BoardInformation> boardDataList){
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //SORTING MEETING DATA
        Collections.sort(agendaDataList, comparatorSortAgendaList);
        Collections.sort(boardDataList, comparatorSortAgendaList_borad);
        // Rows are built after sorting, so group order follows board number and agendas inside a
        // group follow confNum descending.
        initAgendaListItem(agendaDataList, boardDataList);
    }

    @Override
    public int getCount() {
        return agendaRowListItem.size();
    }

    @Override
    public AgendaRowBean getItem(int position) {
        return agendaRowListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a fresh view for the row's type and convertView is not reused, so
        // header and item layouts never get mixed.
        View rowView = null;
        AgendaRowBean agendaRowBean = agendaRowListItem.get(position);

        // Type decides the layout and which bean to cast; header rows built here carry an
        // AgendaHeaderBean and item rows an AgendaItemBean.
        if(agendaRowBean.getListViewRowType() == ListViewRowType.Header){
            AgendaHeaderBean headerBean = (AgendaHeaderBean)agendaRowBean.getDataObj();

            View view = inflater.inflate(R.layout.adapter_agenda_header, null, false);
            TextView headerTextView = (TextView)view.findViewById(R.id.titleTextView);

            headerTextView.setText(headerBean.getTitle());

            rowView = view;
        }
        else{
            AgendaItemBean itemBean = (AgendaItemBean)agendaRowBean.getDataObj();

            View view = inflater.inflate(R.layout.adapter_agenda_item, null, false);
            TextView text1TextView = (TextView)view.findViewById(R.id.txv_orgName);
            TextView text2TextView = (TextView)view.findViewById(R.id.txv_accountName);
            TextView text3TextView = (TextView)view.findViewById(R.id.text3TextView);

            // Topic count text from text2 placed into the count label.
            String text2 = String.format("จำนวน %s เรื่อง", itemBean.getText2());

            text1TextView.setText(itemBean.getText1());
            text2TextView.setText(text2);
            text3TextView.setText(itemBean.getText3());

            // Black count when AgendaService's check on the agenda returns true, red otherwise.
            if(AgendaService.verifyDownloadedAllTopicInAgendaItem(itemBean.getAgendaObject())){
                text2TextView.setTextColor(Color.parseColor("#000000"));
            }
            else{
                text2TextView.setTextColor(Color.parseColor("#ff0000"));
            }
            rowView = view;
        }

        return rowView;
    }

    /**
     * Uses the lists in the order given; unlike the constructor, it does not sort them.
     */
    public void updateItemList(List<Agenda> agendaDataList, List<BoardInformation> boardList){

        agendaRowListItem.clear();

        initAgendaListItem( agendaDataList, boardList);

        this.notifyDataSetChanged();

    }


    /**
     * Appends to agendaRowListItem without clearing it, so any call after the constructor must
     * clear first, as updateItemList does.
     */
    private void initAgendaListItem(List<Agenda> agendaDataList, List<BoardInformation> boardDataList){

        Map<String, List<Agenda>> agendaGroupMap = new HashMap<String, List<Agenda>>();
        int i;

        // Groups agendas by board id, keeping their sorted order within each board.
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
            // Example: agendas A(b1), B(b2), C(b1) and boards [b2, b1] give rows header(B's
            // cabinet), B, header(A's cabinet), A, C; agendas whose board id is not in the list
            // are dropped.
            List<Agenda> agendaList = agendaGroupMap.get(  boardDataList.get(t).getBoardId() );

            if(agendaList != null){

                for(i=0; i<agendaList.size(); i++){
                    Agenda agenda = agendaList.get(i);

                    // The header is added only before the first agenda of a board and is titled
                    // with that agenda's cabinet name.
                    if(i == 0){
                        AgendaHeaderBean headerBean = new AgendaHeaderBean(context, agenda.getCabinetName());
                        AgendaRowBean rowBean = new AgendaRowBean(ListViewRowType.Header, headerBean);
                        agendaRowListItem.add(rowBean);
                    }

                    String text3 = agenda.getDescriptionFull()+"\n" + agenda.getMeetingPlace();
                    // Topic count as text, e.g. a list of 4 topics gives "4".
                    String text2 = Integer.toString(agenda.getTopicList().size());

                    AgendaItemBean itemBean = new AgendaItemBean(context, agenda.getConfNumTH(), text2, text3, agenda.getAgendaTypes(), agenda.getTopicList());

                    itemBean.setAgendaObject(agenda);

                    AgendaRowBean rowBean = new AgendaRowBean(ListViewRowType.Item, itemBean);
                    agendaRowListItem.add(rowBean);
                }
            }
        }
    }

}
