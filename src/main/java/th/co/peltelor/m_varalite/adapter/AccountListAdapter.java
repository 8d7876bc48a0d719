/*
 * Feeds a ListView with one row per OrganizationInformation, showing its organization name and
 * account name, and a logo loaded from its URL into a SmartImageView. The list is held by
 * reference, so changes the caller makes to it appear on the next refresh. setSelectedItem records
 * which position gets the light-blue highlight, and every other row is drawn white.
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

import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;

public class AccountListAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private ArrayList<OrganizationInformation> organizationDataList;

    /**
     * Position drawn highlighted; as an int field it starts at 0, so the first row is highlighted
     * until setSelectedItem is called.
     */
    private int selectedItem;

    public AccountListAdapter(Context context, ArrayList<OrganizationInformation> organizationDataList){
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
        // A new row is inflated on every call and convertView is not reused, so each row's
        // background is set from scratch below.
        OrganizationInformation organization = organizationDataList.get(position);
        View v = inflater.inflate(R.layout.adapter_account_item, null, false);
        final RelativeLayout mainLayout = (RelativeLayout)v.findViewById(R.id.mainContainer_account_item);
        TextView txv_orgName = (TextView)v.findViewById(R.id.txv_orgName_account_item);
        TextView txv_accountName = (TextView)v.findViewById(R.id.txv_accountName_account_item);
        SmartImageView imv_logo = (SmartImageView)v.findViewById(R.id.imv_logo_account_item);

        txv_orgName.setText(organization.getOrganizationName());
        txv_accountName.setText(organization.getAccountName());
        imv_logo.setImageUrl(organization.getLogoUrl());

        // White is set first so that only the matching position ends up with the highlight colour.
        mainLayout.setBackgroundColor(Color.WHITE);
        if(selectedItem == position){
            mainLayout.setBackgroundColor(Color.rgb(225, 238, 250));
        }

        return v;
    }

    /**
     * Only stores the position; nothing here redraws the list, so the caller has to refresh it for
     * the change to show.
     */
    public void setSelectedItem(int position){
        selectedItem = position;
    }
}
