/*
 * Creates one position's view from getLayoutId and binds its model into the RecyclerView holder.
 * The layout id doubles as the view type, so EasyAdapter uses it both as the RecyclerView view
 * type and as the key for creating views. EasyAdapter fills the position and neighbour fields
 * before calling onBindViewHolder. It also forwards attach and detach events here, and these do
 * nothing unless overridden.
 */
package pub.hanks.easyadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class EasyViewHolder<T extends EasyModel> {
    protected RecyclerView.LayoutManager layoutManager;
    protected T model;
    protected abstract int getLayoutId();

    protected boolean first;
    protected boolean rebinding;
    protected boolean last;
    protected int position;
    protected int itemCount;
    protected int nextHolderType;
    protected int nextViewType;
    protected int prevHolderType;
    protected int prevViewType;
    protected int holderType;
    protected boolean nextIsFooter;
    protected boolean prevIsHeader;
    protected boolean scrolling;

    protected int getModelViewType() {
        T currentModel = model;
        // A null model gives 0.
        return currentModel != null ? currentModel.getViewType() : 0;
    }

    public EasyViewHolder() {

    }

    protected abstract void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads);

    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot false lets RecyclerView add the view while the parent still supplies its
        // layout params.
        return createViewHolder(inflater.inflate(getLayoutId(), parent, false));
    }

    protected RecyclerView.ViewHolder createViewHolder(View view) {
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onViewAttached(RecyclerView.ViewHolder holder) {

    }

    public int getViewType() {
        return getLayoutId();
    }

    public void onViewDetached(RecyclerView.ViewHolder holder) {

    }

    protected boolean isFullSpan() {
        return getViewType() == 2;
    }
}
