package com.soltador.logomaker.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soltador.logomaker.R;
import com.soltador.logomaker.vo.FontVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Vertical list of the fonts: each row writes the display text (the text of the selected layer,
 * or a sample when it is empty) in its font and its family colour, with the font's name under it
 * when the font may show its name. The row at mSelectedIndex is highlighted. Clicks go to an
 * AdapterView.OnItemClickListener with a null parent and the position as id.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder>
        implements View.OnClickListener {

    /** The highlighted row; static, so every FontAdapter shares it. */
    public static int mSelectedIndex = -1;

    private final Context mContext;
    private final LayoutInflater inflater;
    private final ArrayList<FontVO> list;
    private final HashMap<String, Typeface> typefaces = new HashMap<>();
    private String mDisplayText;
    private AdapterView.OnItemClickListener listener;

    public FontAdapter(Context context, ArrayList<FontVO> list) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setmDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    public FontVO getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_font, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FontVO font = list.get(position);
        holder.itemView.setTag(position);
        holder.previewText.setTypeface(getTypeface(font));
        holder.previewText.setTextColor(font.color);
        holder.previewText.setText(TextUtils.isEmpty(mDisplayText)
                ? mContext.getString(R.string.views_font_sample) : mDisplayText);
        if (font.isDisplayName()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(font.getDisplayName());
        } else {
            holder.nameText.setVisibility(View.GONE);
        }
        if (position == mSelectedIndex) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.pressed_overlay));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /** Each font file is read once; the rows then share its Typeface. */
    private Typeface getTypeface(FontVO font) {
        Typeface typeface = typefaces.get(font.path);
        if (typeface == null) {
            typeface = font.getTypeface();
            typefaces.put(font.path, typeface);
        }
        return typeface;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = (Integer) v.getTag();
            listener.onItemClick(null, v, position, position);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView previewText;
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            previewText = (TextView) itemView.findViewById(R.id.font_preview_text);
            nameText = (TextView) itemView.findViewById(R.id.font_name_text);
        }
    }
}
