/*
 * Shows a dialog that lists in-app products and starts a purchase when one is tapped. The
 * constructor asks the hosting AppBaseActivity for the product list and registers the dialog as
 * its IAPListener. onCreate and onIAPRefreshed both begin by removing the monthly subscription and
 * the shapes unlock from the shared AppManager.availableIAPList. They then bind the remaining
 * items to the list, or show the no-purchase view when nothing is left. Selecting a row passes
 * that item to the activity's doPurchase and closes the dialog.
 */
package com.soltador.logomaker.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltador.common.util.Logger;
import com.soltador.iap.sku.IAPItem;
import com.soltador.logomaker.AppBaseActivity;
import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.R;
import com.soltador.logomaker.adapters.InappProductAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class IapDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, AppBaseActivity.IAPListener {
    private ListView listView;
    private Context context;

    public IapDialog(Context context) {
        super(context, R.style.dialog_theme);
        this.context = context;
        // Only an AppBaseActivity context asks for a refresh. With any other context, the dialog
        // shows whatever AppManager already holds.
        if (context instanceof AppBaseActivity) {
            ((AppBaseActivity) context).getIAPList(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap_list);
        findViewById(R.id.close_btn).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        // Filtering runs before the list is read because it removes items in place from the shared
        // static list, so every later reader of AppManager.availableIAPList also sees it without
        // those two SKUs.
        removeIapFromList();
        ArrayList<IAPItem> data = AppManager.availableIAPList;
        // A null list shows the empty state, and so does an empty one, for example a two-item list
        // holding only the two removed SKUs.
        if (data == null || data.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.no_purchase_list).setVisibility(View.VISIBLE);
            return;

        }
        listView.setVisibility(View.VISIBLE);
        findViewById(R.id.no_purchase_list).setVisibility(View.GONE);
        InappProductAdapter adapter = new InappProductAdapter(context, this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Reads the adapter attached now, which onIAPRefreshed may have replaced since onCreate,
        // so the position matches what the user sees.
        InappProductAdapter adapter = (InappProductAdapter) listView.getAdapter();
        IAPItem item = adapter.getItem(position);
        ((AppBaseActivity) context).doPurchase(item);
        dismiss();
    }

    @Override
    public void onIAPRefreshed() {
        try {
            removeIapFromList();
            // Attaches a new adapter over the freshly filtered list every time, even when that
            // list is empty.
            listView.setAdapter(new InappProductAdapter(context, this, AppManager.availableIAPList));
            if (AppManager.availableIAPList == null || AppManager.availableIAPList.size() == 0) {
                listView.setVisibility(View.GONE);
                findViewById(R.id.no_purchase_list).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any exception here is logged and swallowed, and the list keeps its previous state.
            Logger.print(e);
        }
    }

    /**
     * Removes, in place, every item whose SKU matches either excluded SKU, ignoring case.
     * Iterator.remove is used because calling list.remove inside a for-each loop would throw
     * ConcurrentModificationException. An exception such as a null SKU is printed, and the scan
     * stops with the list only partly filtered.
     */
    private void removeIapFromList() {
        try {
            if (AppManager.availableIAPList != null) {
                Iterator<IAPItem> iterator = AppManager.availableIAPList.iterator();
                while (iterator.hasNext()) {
                    IAPItem item = iterator.next();
                    if (item.getSku().equalsIgnoreCase(AppConstants.IAP_MONTHLY_SUBSCRIPTION.getSku())) {
                        iterator.remove();
                    } else if (item.getSku().equalsIgnoreCase(AppConstants.IAP_UNLOCK_SHAPES_3_49.getSku())) {
                        iterator.remove();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
