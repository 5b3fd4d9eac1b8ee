// Stands in for FragmentStatePagerAdapter of the lsjwzh RecyclerViewPager library, which is not served
// from Maven Central: a RecyclerView adapter whose pages are fragments, with only the members the app calls.
package com.lsjwzh.widget.recyclerviewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Each page is a frame with its own view id; the fragment of the bound position is placed in that
 * frame while it is attached, and taken out when the frame is recycled.
 */
public abstract class FragmentStatePagerAdapter extends RecyclerView.Adapter<FragmentStatePagerAdapter.PageHolder> {
    private final FragmentManager fragmentManager;
    private final SparseArray<Fragment.SavedState> states = new SparseArray<>();

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position, Fragment.SavedState savedState);

    public abstract void onDestroyItem(int position, Fragment fragment);

    static class PageHolder extends RecyclerView.ViewHolder {
        Fragment fragment;
        int boundPosition = RecyclerView.NO_POSITION;

        PageHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setId(View.generateViewId());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(frame);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.boundPosition = position;
        if (holder.itemView.isAttachedToWindow()) showPage(holder);
    }

    @Override
    public void onViewAttachedToWindow(PageHolder holder) {
        super.onViewAttachedToWindow(holder);
        showPage(holder);
    }

    @Override
    public void onViewRecycled(PageHolder holder) {
        super.onViewRecycled(holder);
        Fragment fragment = holder.fragment;
        holder.fragment = null;
        if (fragment != null && fragment.isAdded() && fragment.getId() == holder.itemView.getId()) {
            if (holder.boundPosition != RecyclerView.NO_POSITION) {
                states.put(holder.boundPosition, fragmentManager.saveFragmentInstanceState(fragment));
            }
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            onDestroyItem(holder.boundPosition, fragment);
        }
    }

    private void showPage(PageHolder holder) {
        int position = holder.boundPosition;
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) return;
        Fragment fragment = getItem(position, states.get(position));
        int frameId = holder.itemView.getId();
        if (fragment == holder.fragment && fragment.isAdded() && fragment.getId() == frameId) return;
        if (fragmentManager.isDestroyed()) return;

        // A fragment shown in another frame moves here; the one this frame showed leaves.
        if (fragment.isAdded()) {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        if (holder.fragment != null && holder.fragment.isAdded() && holder.fragment.getId() == frameId) {
            fragmentManager.beginTransaction().remove(holder.fragment).commitNowAllowingStateLoss();
        }
        holder.fragment = fragment;
        fragmentManager.beginTransaction().add(frameId, fragment).commitNowAllowingStateLoss();
    }
}
