/*
 * Shows a list of outdoor phones in an alert dialog and, when a row is tapped, closes the dialog
 * and starts OdpDialingActivity. The constructor fills the list from ODPIGSys's number array, and
 * setItem can replace it. createChooseDialog builds the adapter, list view and builder, so it must
 * run before setAdapter or showDialog, which use them.
 */
package com.obbefen.m54.odp.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbefen.m54.R;
import com.obbefen.m54.odp.OdpDialingActivity;

public class ODPDialog
{
    /**
     * One string per row; the constructor fills it with numbers rather than names until setItem
     * replaces it.
     */
    public String[] mODPDisplayName;

    private AlertDialog.Builder mChooseDialog;

    private ListView mlistView;

    private Context mContext;

    private Dialog mDialog;

    public ODPAdapter mODPAdapter;

    public ODPDialog(Context context)
    {
        mContext = context;
        mODPDisplayName = ODPIGSys.getInstance().getODPNumberArray();
    }

    public void setItem(String[] items)
    {
        mODPDisplayName = items;

        // Only the adapter is rebuilt here; an already built list view keeps the old one until
        // setAdapter is called.
        mODPAdapter = new ODPAdapter(mContext, R.layout.odp_list_item,
                mODPDisplayName);
    }

    public void createChooseDialog()
    {
        mODPAdapter = new ODPAdapter(mContext, R.layout.odp_list_item,
                mODPDisplayName);
        mChooseDialog = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.outdoor_phone_list));
        mlistView = new ListView(mContext);
        mlistView.setAdapter(mODPAdapter);
        mlistView.setBackgroundColor(Color.WHITE);
        mlistView.setCacheColorHint(0);
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int positon, long id)
            {
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                makeOdpCall(positon);
            }
        });
        mChooseDialog.setView(mlistView);
    }

    public void setAdapter()
    {
        mlistView.setAdapter(mODPAdapter);
        mODPAdapter.notifyDataSetChanged();
    }

    public void showDialog()
    {
        // Each call creates a new Dialog from the builder, so mDialog refers to the latest one and
        // only that one is ever dismissed.
        mDialog = mChooseDialog.create();
        if (mDialog != null && !mDialog.isShowing())
        {
            mDialog.show();
        }
    }

    public void dismissDialog()
    {
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }

    private void makeOdpCall(int odp)
    {
        Intent intent = new Intent(mContext, OdpDialingActivity.class);
        // The extra carries the tapped row's index, not an ODP id or number.
        intent.putExtra("com.obbefen.com.CALL_ODP_INFO", odp);
        mContext.startActivity(intent);
    }
}
