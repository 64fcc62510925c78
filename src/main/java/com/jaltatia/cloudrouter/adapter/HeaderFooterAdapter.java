/*
 * Wraps a subclass's data rows with an optional header row at the top, an optional footer row at
 * the bottom and an optional placeholder row shown only when there are no data rows. getItemCount
 * decides whether the placeholder is showing, getItemViewType maps each adapter position to a
 * reserved extra type or to the subclass's own type, and the create and bind callbacks route by
 * that type either to an ExtraItemDelegate or to the subclass. Data positions handed to the
 * subclass for binding have the header offset removed.
 */
package com.jaltatia.cloudrouter.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * header footer decorator for recycleview adapter
 */
public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three largest int values are reserved for the extra rows, so getDataItemType must never
     * return any of them.
     */
    private final static int TYPE_HEADER = Integer.MAX_VALUE - 1;
    private final static int TYPE_EMPTY = Integer.MAX_VALUE;
    private final static int TYPE_FOOTER = Integer.MAX_VALUE - 2;

    protected ExtraItemDelegate emptyView;
    /**
     * Set as a side effect of getItemCount and read by getItemViewType, so it only reflects the
     * current data after the count has been queried.
     */
    protected boolean showingEmpty;
    protected ExtraItemDelegate headerView;
    protected ExtraItemDelegate footerView;

    /**
     * Creates a new ViewHolder from given ViewGroup.
     *
     * @param parent   ViewGroup.
     * @param viewType int.
     * @return New ViewHolder that holds a View.
     * @see #bindDataViewHolder(RecyclerView.ViewHolder, int)
     */
    @NonNull
    public abstract VH createDataViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindDataViewHolder(@NonNull VH holder, int mPosition);

    public abstract int getDataItemType(int mPosition);

    public abstract int getDataCount();


    @Override
    public final int getItemCount() {
        // Example: 3 data rows with header and footer give 5; 0 data rows with placeholder, header
        // and footer give 3.
        int count = getDataCount();
        if (count == 0 && emptyView != null) {
            count += 1;
            showingEmpty = true;
        } else {
            showingEmpty = false;
        }

        if (headerView != null) {
            count += 1;
        }

        if (footerView != null) {
            count += 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int mPosition) {
        boolean hasHeader = (headerView != null);
        if (hasHeader && mPosition == 0) {
            return TYPE_HEADER;
        }

        boolean hasEmpty = showingEmpty && (emptyView != null);

        boolean hasFooter = (footerView != null);
        // The footer sits after every other row: with a header and 3 data rows its position is 3 +
        // 1 + 0 = 4.
        if (hasFooter && mPosition == getDataCount() + (hasHeader ? 1 : 0) + (hasEmpty ? 1 : 0)) {
            return TYPE_FOOTER;
        }

        if (showingEmpty) {
            return TYPE_EMPTY;
        } else {
            // Unlike the bind paths, this passes the raw adapter position, so with a header the
            // subclass sees an index one higher than its data index.
            int viewType = getDataItemType(mPosition);
            // A data type equal to a reserved value would be routed to a delegate, so it is
            // rejected here.
            if (viewType == TYPE_EMPTY || viewType == TYPE_FOOTER || viewType == TYPE_HEADER) {
                throw new IllegalStateException("getViewType conflicts with original TYPE_EMPTY : " + viewType);
            }
            return viewType;
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup mViewGroup, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return headerView.createViewHolder(mViewGroup);
            case TYPE_EMPTY:
                return emptyView.createViewHolder(mViewGroup);
            case TYPE_FOOTER:
                return footerView.createViewHolder(mViewGroup);
        }
        return createDataViewHolder(mViewGroup, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder mViewHolder, int mPosition) {
        if (mViewHolder.getItemViewType() == TYPE_EMPTY) {
            emptyView.bindViewHolder(mViewHolder);
        } else if (mViewHolder.getItemViewType() == TYPE_HEADER) {
            headerView.bindViewHolder(mViewHolder);
        } else if (mViewHolder.getItemViewType() == TYPE_FOOTER) {
            footerView.bindViewHolder(mViewHolder);
        } else {
            // Shifts by one when a header occupies position 0, e.g. adapter position 3 becomes
            // data index 2.
            int dataPosition = mPosition - (headerView != null ? 1 : 0);
            bindDataViewHolder((VH) mViewHolder, dataPosition);
        }
    }

    /**
     * Default ignores payloads and does a full bind; subclasses override it to handle partial
     * updates.
     */
    protected void bindDataViewHolderWithPayloads(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        bindDataViewHolder(holder, position);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder.getItemViewType() == TYPE_EMPTY) {
            emptyView.bindViewHolder(holder);
        } else if (holder.getItemViewType() == TYPE_HEADER) {
            headerView.bindViewHolder(holder);
        } else if (holder.getItemViewType() == TYPE_FOOTER) {
            footerView.bindViewHolder(holder);
        } else {
            // Same header offset as the full bind, applied before passing payloads on.
            int dataPosition = position - (headerView != null ? 1 : 0);
            bindDataViewHolderWithPayloads((VH) holder, dataPosition, payloads);
        }
    }

    public boolean setHeaderView(ExtraItemDelegate headerView) {
        // Only a different delegate triggers a full refresh; passing the current one returns false
        // and leaves the list untouched.
        if (this.headerView != headerView) {
            this.headerView = headerView;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

}
