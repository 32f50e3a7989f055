/*
 * Adapts an EasyDataBuilder to RecyclerView, so that every position maps to an EasyViewHolder
 * taken from the builder. Before each bind the adapter writes position and neighbour context onto
 * that EasyViewHolder, which then binds the RecyclerView holder. Views are created through
 * holderCache, the builder's own holder map, looked up by view type. Item ids equal positions,
 * which lets attach and detach events find their EasyViewHolder again. The nested fling and scroll
 * listeners share flinging, scrollOffset and scrollDirection with the adapter, and positions bound
 * while flinging are recorded for clearExpandStates to rebind.
 */
package pub.hanks.easyadapter;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EasyAdapter extends RecyclerView.Adapter {
    /**
     * Null until a non-null builder is set; until then every query falls back to 0, null or false.
     */
    private EasyDataBuilder dataBuilder;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;
    /**
     * The RecyclerView's fling listener as captured in the constructor, so SimpleFlingListener can
     * still forward each fling to it.
     */
    private RecyclerView.OnFlingListener originalFlingListener;
    /**
     * Positions bound during a fling, each mapped to 1; recreated per builder in setDataBuilder
     * with totalCount as its initial capacity.
     */
    private SparseArray<Integer> expandStates;
    /**
     * True only while the two-argument onBindViewHolder delegates, so binds made through it are
     * not recorded in expandStates.
     */
    private boolean binding;
    /**
     * Set by SimpleFlingListener on a fast fling and cleared by SimpleScrollListener; copied into
     * each EasyViewHolder as scrolling.
     */
    private boolean flinging;
    /**
     * Last scroll delta along the axis in scrollDirection, replaced on each onScrolled call rather
     * than summed.
     */
    private int scrollOffset;
    private int scrollDirection = -1;
    private OnBindViewHolderCallback bindCallback;
    private OnViewHolderCreatedCallback createdCallback;
    private OnViewRecycledCallback recycledCallback;

    /**
     * A null builder is ignored and the previous one is kept. holderCache becomes the builder's
     * own map, and expandStates starts fresh, so positions recorded for an old builder are
     * dropped.
     */
    public void setDataBuilder(EasyDataBuilder dataBuilder) {
        if (dataBuilder != null) {
            this.holderCache = (ConcurrentHashMap<Integer, EasyViewHolder>) dataBuilder.getHolderMap();
            this.dataBuilder = dataBuilder;
            expandStates = new SparseArray<>(this.dataBuilder.totalCount());
        }
    }

    public EasyAdapter(RecyclerView recyclerView, EasyDataBuilder dataBuilder) {
        this.recyclerView = recyclerView;
        originalFlingListener = recyclerView.getOnFlingListener();
        if (dataBuilder != null)
            setDataBuilder(dataBuilder);
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        // Checked before the fixed-size, cache-size and stable-id setup below, so none of those
        // run when the layout manager is missing.
        if (recyclerView.getLayoutManager() == null)
            throw new IllegalArgumentException("Please set layout manager for recycle view");
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(16);
        // Stable ids make the position the id RecyclerView tracks. This is set in the constructor,
        // before the adapter has observers, because RecyclerView rejects the change after that.
        setHasStableIds(true);
    }

    /**
     * Only a GridLayoutManager gets a lookup. The lookup reads dataBuilder on every call, so a
     * builder set later applies without installing it again.
     */
    private void setupSpanSize(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // With a span count of 3, a header at position 0 returns 3 and a plain item returns 1.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (dataBuilder == null)
                        return 1;
                    boolean isHeader = isHeader(position);
                    boolean isFooter = isFooter(position);
                    boolean isFullSpan = isFullSpan(position);
                    // headers, footers and full-span items take the whole row
                    if (isHeader || isFooter || isFullSpan) {
                        // A full row is the value of getSpanCount(). Every other row takes one span.
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    private boolean isFullSpan(int position) {
        if (dataBuilder != null)
            return dataBuilder.isFullSpan(position);
        return false;
    }

    private boolean isHeader(int position) {
        if (dataBuilder != null)
            return dataBuilder.isHeader(position);
        return false;
    }

    private boolean isFooter(int position) {
        if (dataBuilder != null)
            return dataBuilder.isFooter(position);
        return false;
    }

    /**
     * For position 0 this checks -1, which isHeader rejects, so the first row is never after a
     * header.
     */
    private boolean isAfterHeader(int position) {
        return isHeader(position - 1);
    }

    private boolean isBeforeFooter(int position) {
        return isFooter(position + 1);
    }

    private long startTime;
    /**
     * Starts empty and is replaced by the builder's holder map in setDataBuilder;
     * onCreateViewHolder looks it up by viewType.
     */
    private ConcurrentHashMap<Integer, EasyViewHolder> holderCache = new ConcurrentHashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        if (Debug.enabled)
            startTime = System.nanoTime();
        // Positions outside 0..totalCount-1 skip the EasyViewHolder work but still reach
        // bindCallback.
        if (dataBuilder != null &&
                position >= 0 && position < dataBuilder.totalCount()) {
            EasyViewHolder easyViewHolder = dataBuilder.getViewHolder(position);
            if (easyViewHolder != null) {
                // Written on the builder's holder for this position just before its bind runs.
                // Neighbour lookups at -1 or totalCount give 0, so for position 0 first is true
                // and prevViewType and prevHolderType are 0.
                easyViewHolder.first = position == 0;
                easyViewHolder.last = position == getItemCount() - 1;
                easyViewHolder.position = position;
                easyViewHolder.itemCount = getItemCount();
                easyViewHolder.prevViewType = getItemViewType(position - 1);
                easyViewHolder.nextViewType = getItemViewType(position + 1);
                easyViewHolder.layoutManager = recyclerView.getLayoutManager();
                easyViewHolder.scrolling = flinging;
                easyViewHolder.nextIsFooter = isBeforeFooter(position);
                easyViewHolder.prevIsHeader = isAfterHeader(position);
                // holderType values are the model's viewType from itemTypeAt, unlike prevViewType
                // and nextViewType, which are layout ids from getItemViewType.
                easyViewHolder.holderType = itemTypeAt(position);
                easyViewHolder.prevHolderType = itemTypeAt(position - 1);
                easyViewHolder.nextHolderType = itemTypeAt(position + 1);
                // remember positions bound during a fling so they can be refreshed afterwards
                if (flinging && !binding)
                    expandStates.put(position, 1);
                viewHolder.itemView.setTag(easyViewHolder.model);
                easyViewHolder.onBindViewHolder(viewHolder, position, payloads);
                if (easyViewHolder.rebinding)
                    easyViewHolder.rebinding = false;
            }
        }
        if (bindCallback != null)
            bindCallback.onBind(viewHolder, position, payloads);
        if (Debug.enabled)
            Log.d("show", "onBindViewHolder spend: " + (System.nanoTime() - startTime));
    }

    /**
     * Returns the model's viewType through getModelViewType, or 0 for an out-of-range position or
     * a missing holder.
     */
    private int itemTypeAt(int position) {
        EasyViewHolder holder = getHolderAt(position);
        if (holder == null)
            return 0;
        else
            return holder.getModelViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The span lookup is installed on attach and uses the layout manager the RecyclerView has
        // at that moment.
        setupSpanSize(recyclerView);
    }

    @Override
    public int getItemCount() {
        if (dataBuilder != null) return dataBuilder.totalCount();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (Debug.enabled)
            startTime = System.nanoTime();
        // viewType is the layout id from getItemViewType, and the holder found under it creates
        // the view. If no holder is found, null is returned and createdCallback is not called.
        if (holderCache != null) {
            EasyViewHolder easyViewHolder = holderCache.get(viewType);
            if (easyViewHolder != null) {
                if (Debug.enabled)
                    Log.d("show", "onCreateViewHolder spend: " + (System.nanoTime() - startTime));
                viewHolder = easyViewHolder.createViewHolder(parent, inflater);
                if (createdCallback != null && viewHolder != null)
                    createdCallback.onCreated(viewHolder);
            }
        }
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // With stable ids the holder's id comes from getItemId at bind time, so this is the
        // position where it was bound.
        int position = (int) holder.getItemId();
        if (dataBuilder != null &&
                position >= 0 && position < dataBuilder.totalCount()) {
            EasyViewHolder easyViewHolder = dataBuilder.getViewHolder(position);
            if (easyViewHolder != null) {
                easyViewHolder.onViewAttached(holder);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Marks binds that arrive through this overload; the three-argument method then leaves
        // them out of expandStates.
        binding = true;
        onBindViewHolder(viewHolder, position, Collections.EMPTY_LIST);
        binding = false;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (recycledCallback != null)
            recycledCallback.onRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the layout id of the position's EasyViewHolder, and 0 for an out-of-range
        // position or a missing holder.
        if (dataBuilder != null &&
                position >= 0 && position < dataBuilder.totalCount()) {
            EasyViewHolder holder = dataBuilder.getViewHolder(position);
            if (holder != null)
                return holder.getViewType();
        }
        return 0;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // The event is forwarded only when the holder now at that position reports the same view
        // type as getItemViewType() of the detached holder.
        int position = (int) holder.getItemId();
        int itemViewType = holder.getItemViewType();
        if (dataBuilder != null &&
                position >= 0 && position < dataBuilder.totalCount()) {
            EasyViewHolder easyViewHolder = dataBuilder.getViewHolder(position);
            if (easyViewHolder != null && easyViewHolder.getViewType() == itemViewType)
                easyViewHolder.onViewDetached(holder);
        }
    }

    public EasyViewHolder getHolderAt(int position) {
        if (dataBuilder != null &&
                position >= 0 && position < dataBuilder.totalCount()) {
            return dataBuilder.getViewHolder(position);
        }
        return null;
    }

    // Notifies every position recorded in expandStates with a payload of 0.
    public void clearExpandStates() {
        for (int i = 0; i < expandStates.size(); i++) {
            notifyItemChanged(expandStates.keyAt(i), 0);
        }
    }

    public static class OnItemListener {
        public void onItemLongClick(RecyclerView.ViewHolder holder, int position, int vid) {

        }

        public void onItemClick(RecyclerView.ViewHolder holder, int position, int vid) {
        }
    }

    public static class SimpleClickListener implements View.OnClickListener, View.OnLongClickListener {
        RecyclerView.ViewHolder holder;
        int position;
        OnItemListener listener;
        private boolean throttleEnabled;
        private long lastClickTime = 0;
        private long throttleInterval = 1000;

        @Override
        public void onClick(View v) {
            // With throttleInterval 1000, a click at uptime 5000 fires and stores 5000. One at
            // 5600 is dropped and one at 6000 fires. Because lastClickTime starts at 0, the first
            // click fires once uptime is at least 1000.
            if (throttleEnabled) {
                long time = SystemClock.uptimeMillis();
                if (time - lastClickTime >= throttleInterval) {
                    if (listener != null)
                        listener.onItemClick(holder, position, v.getId());

                    // Moves only when a click passes, so dropped clicks do not extend the wait.
                    lastClickTime = time;
                }
            } else {
                if (listener != null)
                    listener.onItemClick(holder, position, v.getId());
            }


        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onItemLongClick(holder, position, v.getId());
            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            return true;
        }


    }

    private class SimpleScrollListener extends RecyclerView.OnScrollListener {
        EasyAdapter adapter;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    // Dragging after a flagged fling with a nonzero last offset ends the fling
                    // state and rebinds the recorded positions.
                    if (Math.abs(adapter.scrollOffset) > 0 && adapter.flinging) {
                        adapter.scrollOffset = 0;
                        adapter.flinging = false;
                        adapter.clearExpandStates();
                    }
                        break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    break;
                }
                case RecyclerView.SCROLL_STATE_IDLE: {
                    // Recorded positions are rebound only after a flagged fling, but the offset
                    // and the flag are reset on every idle.
                    if (Math.abs(adapter.scrollOffset) > 0 && adapter.flinging)
                        adapter.clearExpandStates();
                    adapter.scrollOffset = 0;
                    adapter.flinging = false;
                    break;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // scrollDirection: 0 = vertical, 1 = horizontal, -1 = not yet known
            if (adapter.scrollDirection == -1) {
                // Vertical wins when both deltas are nonzero, and once set the axis never changes:
                // a first call with dx 5 and dy 12 sets 0, and scrollOffset becomes 12.
                if (Math.abs(dy) > 0)
                    adapter.scrollDirection = 0;
                else if (Math.abs(dx) > 0)
                    adapter.scrollDirection = 1;
            }
            if (adapter.scrollDirection == 0)
                adapter.scrollOffset = dy;
            else if (adapter.scrollDirection == 1)
                adapter.scrollOffset = dx;
        }
    }

    private class SimpleFlingListener extends RecyclerView.OnFlingListener {
        EasyAdapter adapter;

        @Override
        public boolean onFling(int velocityX, int velocityY) {
            if (adapter.originalFlingListener != null)
                adapter.originalFlingListener.onFling(velocityX, velocityY);
            // Before any scroll the axis is unknown and d stays 0, so no fling is flagged. On a
            // vertical axis, velocityY -5000 gives 5000 > 4000.
            int d;
            if (adapter.scrollDirection == 0)
                d = velocityY;
            else if (adapter.scrollDirection == 1)
                d = velocityX;
            else
                d = 0;
            // a fast fling marks the adapter as flinging
            if (Math.abs(d) > 4000) {
                adapter.flinging = true;
            }
            // Returning false leaves the fling to RecyclerView's default handling.
            return false;
        }
    }

    public interface OnViewHolderCreatedCallback {
        void onCreated(RecyclerView.ViewHolder holder);
    }

    public interface OnBindViewHolderCallback {
        void onBind(RecyclerView.ViewHolder viewHolder, int position, List payloads);
    }

    public interface OnViewRecycledCallback {
        void onRecycled(RecyclerView.ViewHolder holder);
    }
}
