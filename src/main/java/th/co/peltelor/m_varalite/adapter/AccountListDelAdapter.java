/*
 * Lists organizations one row each with organization and account names but no logo, drawing the
 * selected position gray on a white background. The list is kept by reference, and setSelectedItem
 * only records a position, so callers refresh the list themselves after changing either.
 */
package th.co.peltelor.m_varalite.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;

public class AccountListDelAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private ArrayList<OrganizationInformation> organizationDataList;

    /**
     * Starts at 0 as an int field, so row 0 shows gray before any selection is set.
     */
    private int selectedItem;

    public AccountListDelAdapter(Context context, ArrayList<OrganizationInformation> organizationDataList){
        this.context = context;
        this.organizationDataList = organizationDataList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return organizationDataList.size();
    }

    @Override
    public OrganizationInformation getItem(int position) {
        return organizationDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrganizationInformation organization = organizationDataList.get(position);
        // Every call inflates a fresh row from the same layout as the account list; convertView is
        // ignored.
        View v = inflater.inflate(R.layout.adapter_account_item, null, false);
        final RelativeLayout mainLayout = (RelativeLayout)v.findViewById(R.id.mainContainer);
        TextView txv_orgName = (TextView)v.findViewById(R.id.txv_orgName);
        TextView txv_accountName = (TextView)v.findViewById(R.id.txv_accountName);

        txv_orgName.setText(organization.getOrganizationName());
        txv_accountName.setText(organization.getAccountName());

        // Reset to white before the check so non-selected rows never keep the gray.
        mainLayout.setBackgroundColor(Color.WHITE);
        if(selectedItem == position){
            mainLayout.setBackgroundColor(Color.GRAY);
        }

        return v;
    }

    /**
     * Stores the position only; the highlight moves on the next redraw of the list.
     */
    public void setSelectedItem(int position){
        selectedItem = position;
    }
}
