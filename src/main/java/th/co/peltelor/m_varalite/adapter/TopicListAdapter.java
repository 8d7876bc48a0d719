/*
 * Turns a flat list of topics into list-view rows grouped by topic type, with a coloured header
 * row before each group and numbered item rows after it. The constructor builds the full row list
 * once through initTopicListItem. That method groups topics by type, orders the groups by the
 * given type array and sorts each group with the order comparator. topicRowListItem then starts as
 * a copy of the full list. filter rebuilds topicRowListItem from the full list, and getCount,
 * getItem and getView read only that visible list, so positions always refer to the current filter
 * result.
 */
package th.co.peltelor.m_varalite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.VaraDocument;
import th.co.peltelor.m_varalite.bean.topic.TopicHeaderBean;
import th.co.peltelor.m_varalite.bean.topic.TopicItemBean;
import th.co.peltelor.m_varalite.bean.topic.TopicRowBean;
import th.co.peltelor.m_varalite.bean.topic.TopicRowBean.ListViewRowType;

public class TopicListAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance shares one inflater, and each new instance replaces it
     * with one from its own context.
     */
    private static LayoutInflater inflater;
    private Context context;
    /**
     * Holds the last view built for each position. It is sized to the full row count in the
     * constructor, and filter only ever keeps a subset of the full rows or all of them, so every
     * visible position stays inside this list.
     */
    private ArrayList<View> rowsList;
    /**
     * Every header and item row in display order, built once by initTopicListItem and not changed
     * afterwards; filter rebuilds the visible list from it.
     */
    private ArrayList<TopicRowBean> allTopicRowListItem = new ArrayList<TopicRowBean>();
    /**
     * Rows currently shown; equal to the full list until filter narrows it.
     */
    private ArrayList<TopicRowBean> topicRowListItem = new ArrayList<TopicRowBean>();

    /**
     * Numeric-string ordering for topicOrder. Equal lengths fall back to String.compareTo, so "12"
     * comes before "13"; leading zeros count toward length, so "05" sorts after "9".
     */
    private Comparator<Topic> comparatorSortByTopicOrder = new Comparator<Topic>() {

        @Override
        public int compare(Topic o1, Topic o2) {
            // Compares the order values as numbers: the shorter is smaller, so "2" sorts before "10".
            String order1 = o1.getTopicOrder();
            String order2 = o2.getTopicOrder();
            return order1.length() != order2.length() ? order1.length() - order2.length() : order1.compareTo(order2);
        }

    };

    public TopicListAdapter(Context context, List<Topic> topicDataList, String[] topicTypeList) {

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // context must be assigned above before this call, because the header and item beans
        // receive it; the full list must also be built before it is copied into the visible list
        // below.
        initTopicListItem(topicDataList, topicTypeList);
        this.topicRowListItem.addAll(this.allTopicRowListItem);

        rowsList = new ArrayList<View>(topicRowListItem.size());

        // Pads with nulls so that set(position, ...) in getView has an index to replace; ArrayList
        // capacity alone does not make indexes usable.
        for (int i = 0; i < this.topicRowListItem.size(); i++) {
            rowsList.add(null);
        }

    }

    @Override
    public int getCount() {
        return topicRowListItem.size();
    }

    @Override
    public TopicRowBean getItem(int position) {
        return topicRowListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TopicRowBean topicRowBean = topicRowListItem.get(position);
        View rowView = rowsList.get(position);

        // Row type decides which layout and bean class are used; the data object is cast to the
        // matching bean type, so a row whose type and bean disagree throws ClassCastException.
        if (topicRowBean.getListViewRowType() == ListViewRowType.Header) {

            TopicHeaderBean topicHeaderBean = (TopicHeaderBean) topicRowBean.getDataObj();
            rowView = inflater.inflate(R.layout.adapter_topic_header, null, false);

            RelativeLayout mainContainer = (RelativeLayout) rowView.findViewById(R.id.mainContainer);
            TextView titleTextView = (TextView) rowView.findViewById(R.id.titleTextView);
            titleTextView.setText(topicHeaderBean.getTitle());

            // The first three entries are used as the red, green and blue components.
            int[] headerRGB = topicHeaderBean.getColorInt();
            mainContainer.setBackgroundColor(Color.rgb(headerRGB[0], headerRGB[1], headerRGB[2]));

        } else {
            TopicItemBean topicItemBean = (TopicItemBean) topicRowBean.getDataObj();
            rowView = inflater.inflate(R.layout.adapter_topic_item, null, false);

            TextView text1TextView = (TextView) rowView.findViewById(R.id.txv_orgName);
            TextView text2TextView = (TextView) rowView.findViewById(R.id.txv_accountName);
            TextView text3TextView = (TextView) rowView.findViewById(R.id.text3TextView);
            TextView percentTextView = (TextView) rowView.findViewById(R.id.percentTextView);
            ImageView checkImageView = (ImageView) rowView.findViewById(R.id.checkImageView);

            text1TextView.setText(topicItemBean.getText1());
            text2TextView.setText(topicItemBean.getText2());
            text3TextView.setText(topicItemBean.getText3());

            // The result is 0 to 100 here; getPercentText turns it into the label text.
            int percentDownloaded = calculatePercentDocumentDownloaded(topicItemBean.getTopicObject());
            percentTextView.setText(getPercentText(percentDownloaded));

            // INVISIBLE rather than GONE keeps the check mark's space, so unread rows keep the
            // same layout as read ones.
            if (topicItemBean.getTopicObject().getIsReadedTopic()) {
                checkImageView.setVisibility(View.VISIBLE);
            } else {
                checkImageView.setVisibility(View.INVISIBLE);
            }

        }

        rowsList.set(position, rowView);
        return rowView;
    }

    /**
     * Returns the share of downloaded documents as a whole percent, truncated toward zero: 2 of 3
     * downloaded gives (2.0 / 3) * 100 = 66.67, cast to 66. A null list gives 0, and an empty list
     * also gives 0, because 0.0 / 0.0 is NaN and casting NaN to int yields 0.
     */
    private int calculatePercentDocumentDownloaded(Topic topicObject) {

        int percent = 0;

        if (topicObject.getVaraDocumentList() == null) {
            return percent;
        }

        // Counting in a double keeps the division below in floating point; integer division would
        // give 0 for any partial count.
        double totalDownloaded = 0;

        for (VaraDocument varaDoument : topicObject.getVaraDocumentList()) {
            if (varaDoument.getIsDownloaded()) {
                totalDownloaded++;
            }
        }

        double total = topicObject.getVaraDocumentList().size();
        percent = (int) ((totalDownloaded / total) * 100);

        return percent;
    }

    /**
     * Maps a percent to the row label: 0 shows "0%", 100 shows nothing, and anything else shows
     * for example "Loading 66%"; the doubled %% in the format prints one literal percent sign.
     */
    private String getPercentText(int percentDownloaded) {
        String text = "";

        if (percentDownloaded == 0) {
            text = "0%";
        } else if (percentDownloaded == 100) {
            text = "";
        } else {
            text = String.format("Loading %d%%", percentDownloaded);
        }

        return text;
    }

    /**
     * Builds allTopicRowListItem. Topics are first bucketed by their type string, then emitted in
     * the order of topicTypeList, so types missing from that array are left out and listed types
     * with no topics get no header. A type listed twice has its group emitted twice.
     */
    private void initTopicListItem(List<Topic> topicDataList, String[] topicTypeList) {

        Map<String, List<Topic>> topicGroupMap = new HashMap<String, List<Topic>>();

        for (Topic topic : topicDataList) {

            String type = topic.getTopicType();
            // Looks up the bucket for this type and creates it the first time the type is seen;
            // the put below runs every time but stores the same list again.
            List<Topic> tempTopicList = topicGroupMap.get(type);

            if (tempTopicList == null) {
                tempTopicList = new ArrayList<Topic>();
            }

            tempTopicList.add(topic);

            topicGroupMap.put(type, tempTopicList);
        }

        for (String topicGroupName : topicTypeList) {
            List<Topic> topicList = topicGroupMap.get(topicGroupName);

            if (topicList == null) {
                continue;
            }

            // Sort by Topic order : asc
            Collections.sort(topicList, comparatorSortByTopicOrder);

            // Numbers items from 1 within each group; it is reset on the first topic so numbering
            // restarts for every type.
            int indexOrder = 0;
            for (int i = 0; i < topicList.size(); i++) {
                Topic topic = topicList.get(i);

                if (i == 0) {
                    indexOrder = 0;

                    // The header takes its colour from the first topic after sorting; topics of
                    // one type share that type's colour because Topic looks the colour up by type.
                    TopicHeaderBean topicHeaderBean = new TopicHeaderBean(context, topicGroupName, topic.getTopicTypeColor());
                    TopicRowBean topicRowBean = new TopicRowBean(ListViewRowType.Header, topicHeaderBean);

                    allTopicRowListItem.add(topicRowBean);
                }

                indexOrder++;
                // Writes the number back onto the Topic object itself, so the third topic of a
                // group gets 3 and its first label reads "3) " followed by its name.
                topic.setIndexOrder(indexOrder);

                String text1 = String.format("%d) %s", topic.getIndexOrder(), topic.getTopicName());
                // The second and third labels put fixed Thai captions before the owner department
                // code and the co-department code.
                String text2 = String.format("เจ้าของเรื่อง %s", topic.getOwnDeptCode());
                String text3 = String.format("หน่วยงานที่เกี่ยวข้อง %s", topic.getCoDeptCode());

                TopicItemBean topicItemBean = new TopicItemBean(context, text1, text2, text3, "", false);
                topicItemBean.setTopicObject(topic);

                TopicRowBean topicRowBean = new TopicRowBean(ListViewRowType.Item, topicItemBean);
                allTopicRowListItem.add(topicRowBean);
            }

        }

    }

    /**
     * Rebuilds the visible rows. An empty value restores all rows. Otherwise it keeps items whose
     * topic name, owner department or co-department contains value, ignoring case, and keeps a
     * header only if at least one of its items matched.
     */
    public void filter(String value) {

        topicRowListItem.clear();

        // A null value throws here, so callers must pass an empty string to clear the filter.
        if (value.length() == 0) {
            topicRowListItem.addAll(allTopicRowListItem);
        } else {

            // Tracks the most recent header and how many items under it matched; a header is added
            // as soon as it is seen and taken out again when its group ends with no matches.
            TopicRowBean tempHeaderRow = null;
            int countItemRow = 0;

            for (TopicRowBean topicRowBean : allTopicRowListItem) {

                // A new header closes the previous group. Example: rows H1, a, H2, b with only b
                // matching. H1 is added and a is skipped. At H2 the count is 0, so H1 is removed,
                // then H2 is added, then b is added. The list ends as H2, b.
                if (topicRowBean.getListViewRowType() == ListViewRowType.Header) {

                    if (countItemRow == 0 && tempHeaderRow != null) {
                        topicRowListItem.remove(tempHeaderRow);
                    }

                    countItemRow = 0;
                    tempHeaderRow = topicRowBean;
                    topicRowListItem.add(topicRowBean);
                    continue;
                }

                TopicItemBean topicItemBean = (TopicItemBean) topicRowBean.getDataObj();
                Topic topic = topicItemBean.getTopicObject();

                // Case-insensitive substring test on three fields; indexOf returns -1 when the
                // text is absent, so > -1 means found anywhere, including at position 0.
                if (topic.getTopicName().toLowerCase().indexOf(value.toLowerCase()) > -1 ||
                        topic.getOwnDeptCode().toLowerCase().indexOf(value.toLowerCase()) > -1 ||
                        topic.getCoDeptCode().toLowerCase().indexOf(value.toLowerCase()) > -1) {
                    topicRowListItem.add(topicRowBean);
                    countItemRow++;
                }

            }

            // The last group has no following header to close it, so it is checked here after the
            // loop.
            if (countItemRow == 0 && tempHeaderRow != null) {
                topicRowListItem.remove(tempHeaderRow);
            }

        }

        // Tells the attached list view to read getCount and getView again for the new visible
        // rows.
        notifyDataSetChanged();
    }

}
