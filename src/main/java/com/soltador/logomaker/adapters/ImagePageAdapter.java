package com.soltador.logomaker.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.soltador.logomaker.AppManager;
import com.soltador.logomaker.db.LogoDAO;
import com.soltador.logomaker.fragments.ImageListFragment;
import com.soltador.logomaker.vo.ShapeVO;

import java.util.ArrayList;

/**
 * Pages of the shape library, one per entry of the list: the entry's category names the page
 * ("Free" or "Premium", ImageListFragment's tabs) and picks which shapes of the database its grid
 * shows. Every page passes its clicks to the one listener.
 */
public class ImagePageAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<ShapeVO> list;
    private final ImageGridAdapter.OnImageClickListener listener;
    /** The grids of the pages that exist now, by position. */
    private final SparseArray<ImageGridAdapter> pageAdapters = new SparseArray<>();

    public ImagePageAdapter(Context context, ArrayList<ShapeVO> list,
            ImageGridAdapter.OnImageClickListener listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return list.get(position).getCategory();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        boolean free = ImageListFragment.FREE_TAB.equals(list.get(position).getCategory());
        ArrayList<ShapeVO> shapes = LogoDAO.getInstace(mContext).getShapesByFreePremium(free ? "1" : "0");
        RecyclerView page = new RecyclerView(mContext);
        // The same columns as the fragment's search grid.
        page.setLayoutManager(new GridLayoutManager(mContext, AppManager.getSpan() + 1));
        ImageGridAdapter adapter = new ImageGridAdapter(mContext, shapes, listener);
        page.setAdapter(adapter);
        pageAdapters.put(position, adapter);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        pageAdapters.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Redraws the grids of the existing pages, e.g. to drop the locks after a purchase. */
    public void refreshView() {
        for (int i = 0; i < pageAdapters.size(); i++) {
            pageAdapters.valueAt(i).notifyDataSetChanged();
        }
    }
}
