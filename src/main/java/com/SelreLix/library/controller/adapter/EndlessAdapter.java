/*
 * Combines a wrapped adapter with a trailing pending row; showing that row in getView is what
 * starts loading. The loading flag allows one load at a time, and load turns an exception into
 * null. loaded always runs on the UI thread through handler: it calls appendCachedData and decides
 * whether the pending row stays. keepOnAppending is the shared switch read by getCount, isPending
 * and every per-position method, so changing it needs notifyDataSetChanged.
 */
package com.selrelix.library.controller.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.selrelix.library.model.Config;

/**
 * Wraps a list adapter and adds one "pending" row after its rows. When the pending row is shown,
 * cacheInBackground loads more data (on the thread pool, or on the UI thread right after the
 * list's layout pass when running in the background is off), then appendCachedData moves it into
 * the wrapped adapter. The pending row stays while cacheInBackground answers true, and goes when
 * it answers false or throws.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final Context context;
    private final ListAdapter wrapped;
    private final int pendingResource;
    /**
     * Main-thread handler: loaded always runs here, since appendCachedData touches the adapter and
     * data-set notices belong on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Inflated once and handed out for every pending row, whatever convertView holds.
     */
    private View pendingView;
    private boolean keepOnAppending = true;
    private boolean runInBackground = true;
    /**
     * Read and written only on the UI thread. It is true from the first getView of the pending row
     * until loaded runs.
     */
    private boolean loading = false;

    public EndlessAdapter(final Context context, final ListAdapter wrapped, final int pendingResource) {
        this.context = context;
        this.wrapped = wrapped;
        this.pendingResource = pendingResource;
        // Changes of the wrapped rows are changes of this list too.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setRunInBackground(final boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    /**
     * Loads the next data. Runs on a worker thread unless running in the background is off.
     *
     * @return true while more data may follow
     */
    protected abstract boolean cacheInBackground() throws Exception;

    /**
     * Moves what cacheInBackground loaded into the wrapped adapter. Runs on the UI thread.
     */
    protected abstract void appendCachedData();

    @Override
    public int getCount() {
        // Example: 20 wrapped rows give a count of 21 while more may come, and position 20 is the
        // pending row.
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(final int position) {
        return isPending(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(final int position) {
        return isPending(position) ? AdapterView.INVALID_ROW_ID : wrapped.getItemId(position);
    }

    @Override
    public int getItemViewType(final int position) {
        // The pending row is never recycled into a wrapped row, nor the other way round.
        return isPending(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE : wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // The pending row uses ITEM_VIEW_TYPE_IGNORE, so it needs no view type of its own here.
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the pending row is disabled.
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return !isPending(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (!isPending(position)) return wrapped.getView(position, convertView, parent);

        // Inflating with the parent but without attaching gives the row its layout params from the
        // list.
        if (pendingView == null) pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
        // getView runs again for the same row on every layout, so this flag makes sure only one
        // load starts.
        if (!loading) {
            loading = true;
            if (runInBackground) {
                Config.getThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        // The worker only loads; the outcome is posted back so that appending and
                        // notices happen on the UI thread.
                        final Boolean more = load();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loaded(more);
                            }
                        });
                    }
                });
            } else {
                // Posted, not run here: the list is laying out its rows now and would not lay out
                // rows added during that pass.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loaded(load());
                    }
                });
            }
        }
        return pendingView;
    }

    private boolean isPending(final int position) {
        // With appending off no position is pending, and getCount no longer counts the extra row.
        return keepOnAppending && position == wrapped.getCount();
    }

    /**
     * null when loading failed.
     */
    private Boolean load() {
        try {
            return cacheInBackground();
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void loaded(final Boolean more) {
        // Cleared first, so a pending row shown again after this call can start the next load.
        loading = false;
        // A failed load (null) appends nothing. False still appends, since it only means no more
        // data will follow.
        if (more != null) appendCachedData();
        // New rows reach the list through the wrapped adapter's own notice. A notice when nothing
        // changed would lay the list out again and, with the pending row in view, load at once.
        final boolean keep = more != null && more;
        if (keep == keepOnAppending) return;
        keepOnAppending = keep;
        notifyDataSetChanged();
    }
}
