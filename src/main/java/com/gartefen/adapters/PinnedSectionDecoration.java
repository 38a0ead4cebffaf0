package com.gartefen.adapters;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the header of the section at the top of a list over the rows, so it stays in view while
 * its section scrolls. Headers are the rows whose view type the adapter pins.
 */
public class PinnedSectionDecoration extends RecyclerView.ItemDecoration {

    public interface PinnedHeaderAdapter {
        boolean isPinnedViewType(int viewType);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof PinnedHeaderAdapter) || parent.getChildCount() == 0) {
            return;
        }
        PinnedHeaderAdapter pinned = (PinnedHeaderAdapter) adapter;
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int header = first;
        while (header >= 0 && !pinned.isPinnedViewType(adapter.getItemViewType(header))) {
            header--;
        }
        if (header < 0) {
            return;
        }

        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(header));
        adapter.bindViewHolder(holder, header);
        View view = holder.itemView;
        int width = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        view.measure(width, params != null && params.height > 0
                ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY) : height);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The next header pushes this one up as it arrives.
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && pinned.isPinnedViewType(adapter.getItemViewType(position))) {
                offset = Math.min(0, child.getTop() - view.getMeasuredHeight());
                break;
            }
        }

        canvas.save();
        canvas.translate(0, offset);
        view.draw(canvas);
        canvas.restore();
    }
}
