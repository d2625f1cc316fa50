package com.soltador.logomaker.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

/**
 * Draws the section headers of a StickyHeaderAdapter over a RecyclerView. A section starts at each
 * position of the adapter's header array; the first row of a section (one item per column of a
 * grid) is moved down to make room for its header, and the header of the section at the top of
 * the list stays pinned to the top until the next section's header pushes it away.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter<RecyclerView.ViewHolder> mAdapter;
    /** Header views by the start position of their section. */
    private final HashMap<Integer, RecyclerView.ViewHolder> mHeaders = new HashMap<>();

    @SuppressWarnings("unchecked")
    public StickyHeaderDecoration(StickyHeaderAdapter<? extends RecyclerView.ViewHolder> adapter) {
        mAdapter = (StickyHeaderAdapter<RecyclerView.ViewHolder>) adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.setEmpty();
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int start = getSectionStart(position);
        if (start >= 0 && position - start < getSpanCount(parent)) {
            outRect.top = getHeader(parent, start).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        int previousStart = -1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int start = getSectionStart(position);
            // One header per section: the one of the first child of the section that is on screen.
            if (start < 0 || start == previousStart) {
                continue;
            }
            boolean pinned = previousStart < 0;
            previousStart = start;
            View header = getHeader(parent, start);
            int top = (int) child.getY() - header.getHeight();
            if (pinned) {
                top = Math.max(parent.getPaddingTop(), top);
                // The next section's header pushes the pinned one up.
                int nextTop = getNextSectionHeaderTop(parent, i, start);
                if (nextTop != Integer.MIN_VALUE && nextTop < top + header.getHeight()) {
                    top = nextTop - header.getHeight();
                }
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /** The top of the header of the first child after index that starts another section. */
    private int getNextSectionHeaderTop(RecyclerView parent, int index, int start) {
        for (int i = index + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int nextStart = getSectionStart(position);
            if (nextStart >= 0 && nextStart != start) {
                return (int) child.getY() - getHeader(parent, nextStart).getHeight();
            }
        }
        return Integer.MIN_VALUE;
    }

    /** The largest section start at or before the position, or -1 when there is none. */
    private int getSectionStart(int position) {
        Integer[] starts = mAdapter.getHeaderArray();
        int start = -1;
        if (starts != null) {
            for (Integer s : starts) {
                if (s <= position) {
                    start = s;
                }
            }
        }
        return start;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        return 1;
    }

    /** The header of the section, bound to it and laid out across the list's width. */
    private View getHeader(RecyclerView parent, int start) {
        RecyclerView.ViewHolder holder = mHeaders.get(start);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mHeaders.put(start, holder);
        }
        mAdapter.onBindHeaderViewHolder(holder, start);
        View header = holder.itemView;
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int width = params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width;
        int height = params == null ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height;
        int widthSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                parent.getPaddingLeft() + parent.getPaddingRight(), width);
        int heightSpec = ViewGroup.getChildMeasureSpec(
                View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED),
                parent.getPaddingTop() + parent.getPaddingBottom(), height);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }
}
