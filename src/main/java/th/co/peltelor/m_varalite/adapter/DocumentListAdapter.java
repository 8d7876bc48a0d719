/*
 * Lists VaraDocument entries one row each, showing only the document name in the
 * adapter_document_item layout. The list is held by reference and positions double as item ids, so
 * a refresh after the caller changes the list picks up the new entries.
 */
package th.co.peltelor.m_varalite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.bean.VaraDocument;

public class DocumentListAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private ArrayList<VaraDocument> documentDataList;

    public DocumentListAdapter(Context context, ArrayList<VaraDocument> documentDataList){
        this.context = context;
        this.documentDataList = documentDataList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return documentDataList.size();
    }

    @Override
    public VaraDocument getItem(int position) {
        return documentDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when documents are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VaraDocument doc = documentDataList.get(position);
        // A new row is inflated on each call; convertView is not reused.
        View v = inflater.inflate(R.layout.adapter_document_item, null, false);

        // The document name goes into the view with id txv_orgName.
        TextView text1TextView = (TextView)v.findViewById(R.id.txv_orgName);

        text1TextView.setText(doc.getDocName());

        return v;
    }


}
