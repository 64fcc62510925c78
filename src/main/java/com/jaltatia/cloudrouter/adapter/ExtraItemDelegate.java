package com.jaltatia.cloudrouter.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the header, footer or empty row of HeaderFooterAdapter. Binding gets no
 * position because the adapter has at most one of each.
 */
public interface ExtraItemDelegate {
    /**
     * Creates a new ViewHolder from given ViewGroup.
     *
     * @param parent ViewGroup.
     * @return New ViewHolder that holds a View.
     */
    @NonNull
    RecyclerView.ViewHolder createViewHolder(@NonNull ViewGroup parent);

    void bindViewHolder(@NonNull RecyclerView.ViewHolder holder);


    /**
     * Minimal holder that createViewHolder implementations can return for a plain view.
     */
    class ExtraViewHolder extends RecyclerView.ViewHolder {
        public ExtraViewHolder(View itemView) {
            super(itemView);
        }
    }

}
