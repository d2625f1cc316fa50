package com.soltador.logomaker.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltador.logomaker.AppConstants;
import com.soltador.logomaker.R;
import com.soltador.logomaker.vo.ShapeVO;

import java.util.ArrayList;

/**
 * Horizontal list of shape thumbnails, read from the extracted images folder, for the editor's
 * controls. Type.SHAPE lists one category and captions each shape with its readable name;
 * Type.SEARCH lists search hits from any category and captions each with its category. A lock
 * marks premium shapes while shapes are neither unlocked nor subscribed; the click still goes to
 * the AdapterView.OnItemClickListener (null parent, position as id), which decides what to do.
 */
public class CommonListAdapter extends RecyclerView.Adapter<CommonListAdapter.ViewHolder>
        implements View.OnClickListener {

    public enum Type {
        SHAPE, SEARCH
    }

    private final Context mContext;
    private final LayoutInflater inflater;
    private final Type type;
    private ArrayList<ShapeVO> list;
    private AdapterView.OnItemClickListener listener;

    public CommonListAdapter(Context context, ArrayList<ShapeVO> list, Type type) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.type = type;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows another list and refreshes the view. */
    public void update(ArrayList<ShapeVO> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public ShapeVO getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_shape_list, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShapeVO vo = list.get(position);
        holder.itemView.setTag(position);
        holder.shapeImage.setImageBitmap(vo.getThumbnail(mContext));
        holder.nameText.setText(type == Type.SEARCH ? vo.getCategory() : vo.getReadableName());
        boolean locked = !(AppConstants.isShapesUnlocked || AppConstants.isSubscribed || vo.isFree);
        holder.lockImage.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            int position = (Integer) v.getTag();
            listener.onItemClick(null, v, position, position);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView shapeImage;
        final ImageView lockImage;
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            shapeImage = (ImageView) itemView.findViewById(R.id.shape_list_image);
            lockImage = (ImageView) itemView.findViewById(R.id.shape_list_lock);
            nameText = (TextView) itemView.findViewById(R.id.shape_list_name);
        }
    }
}
