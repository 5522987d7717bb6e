/*
 * Backs an AdapterView adapter with an ArrayList and leaves view creation and binding to
 * subclasses through inflate and populate. getView inflates only when no recycled view is offered
 * but binds on every call, so populate must reset every field of a reused view. Newly inflated
 * views can get a one-time pre-draw hook that calls UIUtils.fixViewDimensions before they are
 * first drawn. Changes made through appendData, setData and clearData notify observers; changes
 * made directly to the list returned by getData do not.
 */
package com.selrelix.library.controller.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.utils.UIUtils;

import java.util.ArrayList;

public abstract class SuperAdapter<T> extends BaseAdapter {

    protected static final int DATA_ITEM_VIEW_TYPE = 0;

    protected final SuperActivity context;
    protected final ArrayList<T> data;
    private boolean fixLayoutDP = true;

    public SuperAdapter(final SuperActivity context) {
        this.context = context;
        this.data = new ArrayList<T>();
    }

    /**
     * Stores the caller's list itself, so later changes made through this adapter also show in
     * that list, and the reverse.
     */
    public SuperAdapter(final SuperActivity context, final ArrayList<T> data) {
        this.context = context;
        this.data = data;
    }

    public void appendData(final ArrayList<T> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    public void clearData() {
        this.data.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public ArrayList<T> getData() {
        return data;
    }

    @Override
    public T getItem(final int position) {
        // Positions at or past the end yield null instead of throwing; a negative position still
        // throws from ArrayList.get.
        if (position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are just positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        return DATA_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // With the default getItemViewType every row takes this branch; the else branch is reached
        // only when a subclass returns other types, which also needs a larger getViewTypeCount.
        if (getItemViewType(position) == DATA_ITEM_VIEW_TYPE) {
            if (convertView == null) {
                convertView = inflate(position);
                if (this.fixLayoutDP) {
                    final View v = convertView;
                    convertView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (v != null && v.getViewTreeObserver() != null && v.getViewTreeObserver().isAlive()) {
                                v.getViewTreeObserver().removeOnPreDrawListener(this);
                                UIUtils.fixViewDimensions(v);
                            }
                            // The listener removes itself first so it runs once per view;
                            // returning false skips this draw pass, so the first frame drawn comes
                            // after UIUtils.fixViewDimensions has run.
                            return false;
                        }
                    });
                }
            }
            populate(position, convertView);
        } else {
            if (convertView == null) {
                convertView = inflateType(getItemViewType(position), position);
                if (this.fixLayoutDP) {
                    final View v = convertView;
                    convertView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (v != null && v.getViewTreeObserver() != null && v.getViewTreeObserver().isAlive()) {
                                v.getViewTreeObserver().removeOnPreDrawListener(this);
                                UIUtils.fixViewDimensions(v);
                            }
                            return false;
                        }
                    });
                }
            }
            populateType(getItemViewType(position), position, convertView);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(final int position) {
        return super.isEnabled(position);
    }

    public void setData(final ArrayList<T> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Read only when a view is inflated, so the setting affects rows created after the call and
     * not views already in use.
     */
    public void setFixLayoutDP(final boolean fixLayoutDP) {
        this.fixLayoutDP = fixLayoutDP;
    }

    protected abstract View inflate(int position);

    protected View inflateType(final int viewType, final int pos) {
        return inflate(pos);
    }

    protected abstract void populate(int position, View convertView);

    protected void populateType(final int viewType, final int pos, final View convertView) {
    }

}
