/*
 * Pager adapter over a shared list: getItem builds each page through newInstance and stamps its
 * position, and getItemPosition lets pages that report isOK refresh in place while every other
 * page is reported as POSITION_NONE, so the pager rebuilds it on notifyDataSetChanged.
 */
package com.selrelix.library.controller.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selrelix.library.controller.fragment.SuperFragment;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public abstract class SuperFragmentPagerAdapter<T> extends FragmentStatePagerAdapter {

    protected final ArrayList<T> data;

    public SuperFragmentPagerAdapter(final FragmentManager fm, final ArrayList<T> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SuperFragment getItem(final int pos) {
        final SuperFragment fragment = newInstance(pos);
        fragment.setPosition(pos);
        return fragment;
    }

    @Override
    public int getItemPosition(final Object object) {
        int pos;
        if (object instanceof SuperFragment) {
            final SuperFragment superFragment = (SuperFragment) object;
            // Pages that pass isOK are refreshed with their stored position and keep whatever
            // position the base class reports, so they are not recreated.
            if (superFragment.isOK()) {
                onRefreshFragment(superFragment, superFragment.getPosition());
                pos = super.getItemPosition(object);
            } else {
                pos = POSITION_NONE;
            }
        } else {
            pos = POSITION_NONE;
        }
        return pos;
    }

    protected abstract SuperFragment newInstance(final int pos);

    protected abstract void onRefreshFragment(final SuperFragment fragment, final int pos);

}
