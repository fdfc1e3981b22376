// Stand-in for the DiscreteScrollView library, which no registry here serves: see README.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that snaps one item to its centre, hands each item's offset from the centre
 * (in items) to a transformer, and tells its listeners when the centred item changes.
 */
public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private final List<OnItemChangedListener> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int currentPosition = NO_POSITION;

    public interface OnItemChangedListener {
        void onCurrentItemChanged(ViewHolder viewHolder, int adapterPosition);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built on LinearLayoutManager with PagerSnapHelper; the library uses its own layout
        // manager instead.
        layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation == DSVOrientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
    }

    public void setOffscreenItems(int items) {
        // Only sizes the view cache; the library instead lays out that many extra items beyond the
        // visible ones.
        setItemViewCacheSize(items);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
    }

    public void addOnItemChangedListener(OnItemChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        transformItems();
        post(this::updateCurrentItem);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    private float offsetFromCentre(View child) {
        boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        float centre = (horizontal ? child.getLeft() + child.getRight() : child.getTop() + child.getBottom()) / 2f;
        float size = horizontal ? child.getWidth() : child.getHeight();
        return (centre - (horizontal ? getWidth() : getHeight()) / 2f) / Math.max(size, 1);
    }

    private void transformItems() {
        for (int i = 0; transformer != null && i < getChildCount(); i++) {
            transformer.transformItem(getChildAt(i), offsetFromCentre(getChildAt(i)));
        }
    }

    private void updateCurrentItem() {
        View centred = null;
        for (int i = 0; i < getChildCount(); i++) {
            if (centred == null || Math.abs(offsetFromCentre(getChildAt(i))) < Math.abs(offsetFromCentre(centred))) {
                centred = getChildAt(i);
            }
        }
        int position = centred == null ? NO_POSITION : getChildAdapterPosition(centred);
        if (position != NO_POSITION && position != currentPosition) {
            currentPosition = position;
            for (OnItemChangedListener listener : listeners) {
                listener.onCurrentItemChanged(getChildViewHolder(centred), position);
            }
        }
    }
}
