/*
 * Narrows EndlessAdapter to a single hook: cacheInBackground calls loadMore and always returns
 * true, and appendCachedData does nothing, so subclasses load and append rows themselves inside
 * loadMore.
 */
package com.selrelix.library.controller.adapter;

import android.widget.ListAdapter;

import com.selrelix.library.R;
import com.selrelix.library.controller.activity.SuperActivity;

public abstract class EndlessSyncAdapter extends EndlessAdapter {

    public EndlessSyncAdapter(final SuperActivity context, final ListAdapter wrapped) {
        super(context, wrapped, R.layout.progressbar);
        setRunInBackground(false);
    }

    @Override
    protected final boolean cacheInBackground() throws Exception {
        loadMore();
        return true;
    }

    @Override
    protected final void appendCachedData() {
    }

    public abstract void loadMore();

}
