// Stand-in for the DynamicGrid library's BaseDynamicGridAdapter (the library is not served): a
// plain BaseAdapter over its own copy of the items, with the members the app's adapter uses.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    /** Set before a subclass's field initialisers run (they read it). */
    protected Context mContext;
    private List<Object> mItems;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mItems = new ArrayList<Object>(items);
    }

    public Context getContext() {
        return mContext;
    }

    public List<Object> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions here, while the library gives each item a stable id that survives
        // reordering.
        return position;
    }
}
