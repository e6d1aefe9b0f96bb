/*
 * Adapter base that fills each section header with a title supplied by the subclass and turns
 * footers off, so subclasses write only titles and item holders.
 */
package com.ixlevex.hnm.common.sectionedrecyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevex.hnm.R;

/**
 * 基于 SectionedRecyclerViewAdapter 的低配版，去掉了 Footer ，只需要在子类里面提供标题内容即可
 */
public abstract class SimpleSectionedAdapter<VH extends RecyclerView.ViewHolder> extends SectionedRecyclerViewAdapter<HeaderViewHolder, VH, RecyclerView.ViewHolder> {

    /**
     * Inflated for every header; it must contain the view whose id getTitleTextID returns, or
     * render finds no TextView to set.
     */
    @LayoutRes
    protected int getLayoutResource() {
        return R.layout.view_header;
    }

    @IdRes
    protected int getTitleTextID() {
        return R.id.title_text;
    }

    /**
     * Asked on every header bind; the returned string goes straight into the header's TextView.
     */
    protected abstract String getSectionHeaderTitle(int section);

    @Override
    protected boolean hasFooterInSection(int section) {
        // No Footer
        return false;
    }

    /**
     * attachToRoot is false because RecyclerView attaches holder views itself.
     */
    @Override
    protected HeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false);
        return new HeaderViewHolder(view, getTitleTextID());
    }

    /**
     * Returns no holder, since hasFooterInSection reports no footer for any section.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // No Footer
        return null;
    }

    @Override
    protected void onBindSectionHeaderViewHolder(HeaderViewHolder holder, int section) {
        holder.render(getSectionHeaderTitle(section));
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
        // No Footer
    }

}
