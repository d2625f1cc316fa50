/*
 * Binds a list of purchasable items into rows of the single_inapp_product layout, showing each
 * item's icon, title, description and price. Rows are recycled through a ViewHolder kept in the
 * view's tag, so each row view is inflated only once and then reused.
 */
package com.soltador.logomaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.iap.sku.IAPItem;
import com.soltador.logomaker.R;
import com.soltador.logomaker.dialogs.IapDialog;

import java.util.ArrayList;

public class InappProductAdapter extends ArrayAdapter<IAPItem> {
    private Context context;
    private LayoutInflater inflater;
    IapDialog dialog;

    /**
     * The list is handed straight to ArrayAdapter, so it backs the rows; the dialog is only stored
     * here.
     */
    public InappProductAdapter(Context context, IapDialog dialog, ArrayList<IAPItem> list_item) {
        super(context, R.layout.single_inapp_product, list_item);
        this.context = context;
        this.dialog = dialog;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its four child
        // views are cached in the tag; otherwise they are read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_inapp_product, parent, false);
            holder = new ViewHolder();

            holder.packImg = (ImageView) convertView.findViewById(R.id.HintpackIconImg);
            holder.name = (TextView) convertView.findViewById(R.id.packNametxt);
            holder.price = (TextView) convertView.findViewById(R.id.priceTxt);
            holder.descTxt = (TextView) convertView.findViewById(R.id.description_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            IAPItem itemVo = getItem(position);
            if (itemVo != null) {
                holder.packImg.setImageResource(itemVo.resId);
                // A null title shows the literal text "title" instead.
                holder.name.setText(itemVo.title == null ? "title" : itemVo.title);
                holder.descTxt.setText(itemVo.description);
                holder.price.setText(itemVo.price);
            }

        } catch (Exception e) {
            // Any failure while binding is only logged, and the row is still returned with
            // whatever was already set.
            e.printStackTrace();
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView packImg;
        TextView name;
        TextView descTxt;
        TextView price;
    }
}
