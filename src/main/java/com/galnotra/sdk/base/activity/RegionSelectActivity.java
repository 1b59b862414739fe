/*
 * Lists every entry of the phone-code table and returns the chosen entry's rank as an int extra
 * under PHONE_CODE_EXTRA, which PhoneAssociateActivity reads in onActivityResult. The table is
 * loaded once in onCreate and shared by the adapter and the click handler, so list positions map
 * directly to table indices.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.RawTable;

import java.util.Locale;

public class RegionSelectActivity extends BaseDialogActivity implements AdapterView.OnItemClickListener {
    /**
     * View holder stored as each row's tag so recycled rows skip repeated findViewById calls.
     */
    static class ItemHolder {

        TextView regionNameView;
        TextView phoneCodeView;

        private ItemHolder() {}
    }

    /**
     * Extra key shared with PhoneAssociateActivity, which checks for it before reading the code.
     */
    public static final String PHONE_CODE_EXTRA = "ATTR_RESULT_PHONE_CODE";

    private ListView regionListView;

    private RawTable phoneCodeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.lilith_sdk_region_select_title);

        // Loaded before the adapter is attached, so getCount already sees the full table on the
        // first layout pass.
        phoneCodeList = RawTable.loadFromResource(this, R.raw.lilith_sdk_phone_code_list);

        setContentView(R.layout.lilith_sdk_region_select_layout);

        regionListView = (ListView) findViewById(R.id.list);
        regionListView.setAdapter(new RegionListAdapter());
        regionListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RawTable.Entry entry = null;
        // Guards against a missing table or a position beyond its end, leaving entry null in
        // either case.
        if (phoneCodeList != null && position < phoneCodeList.size()) {
            entry = phoneCodeList.get(position);

        }

        // With no entry no result is set, so the caller receives RESULT_CANCELED and keeps its
        // current code.
        if (entry != null) {
            final Intent result = new Intent();
            result.putExtra(PHONE_CODE_EXTRA, entry.rank);
            setResult(RESULT_OK, result);
        }

        finish();
    }

    class RegionListAdapter extends BaseAdapter {

        private RegionListAdapter() {}

        @Override
        public int getCount() {
            // A missing table shows as an empty list rather than failing.
            return phoneCodeList == null ? 0 : phoneCodeList.size();
        }

        @Override
        public Object getItem(int position) {
            return phoneCodeList == null ? null : phoneCodeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, matching the table index used by onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemHolder holder;
            // A new row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.lilith_sdk_region_select_item, null);
                holder = new ItemHolder();
                holder.regionNameView = (TextView) convertView.findViewById(R.id.region_name);
                holder.phoneCodeView = (TextView) convertView.findViewById(R.id.phone_code);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final RawTable.Entry entry = (RawTable.Entry) getItem(position);
            // A null entry leaves the row's text as it was.
            if (entry != null) {
                // The entry's host field is shown as the region name and its rank as the "+code"
                // label.
                holder.regionNameView.setText(entry.host);
                holder.phoneCodeView.setText(String.format(Locale.US, "+%d", entry.rank));
            }

            return convertView;
        }
    }
}
