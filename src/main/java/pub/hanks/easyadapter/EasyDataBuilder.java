/*
 * Holds the header, item and footer EasyViewHolders of one list and maps adapter positions onto
 * them in that order. Every position query derives from the three list sizes. Footers count only
 * once the items reach footerMinSize. The holder map is created once and handed out as the same
 * instance.
 */
package pub.hanks.easyadapter;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EasyDataBuilder {
    private ArrayList<EasyViewHolder> headers = new ArrayList<>();
    private ArrayList<EasyViewHolder> footers = new ArrayList<>();
    private ArrayList<EasyViewHolder> items = new ArrayList<>();
    /**
     * While this is 0, footers always count, since items.size() is never negative.
     */
    private int footerMinSize;
    private ConcurrentHashMap<Integer, EasyViewHolder> holderMap;

    public EasyDataBuilder() {
        holderMap = new ConcurrentHashMap<>();
    }

    public int itemCount() {
        return items.size();
    }

    /**
     * Items are checked first, then headers, then footers. With 2 headers, 3 items and 1 counted
     * footer, positions 0-1 are headers, 2-4 map to items 0-2, 5 maps to footer 0, and -1 or 6
     * give null.
     */
    public EasyViewHolder getViewHolder(int position) {
        if (position >= headerCount() && position < headerCount() + itemCount()) {
            return items.get(position - headerCount());
        } else if (headerCount() > 0 && position < headerCount() && position >= 0) {
            return headers.get(position);
        } else if (footerCount() > 0 && position >= headerCount() + itemCount() && position < headerCount() + itemCount() + footerCount()) {
            return footers.get(position - headerCount() - itemCount());
        } else {
            return null;
        }
    }

    // footers are shown only once there are at least footerMinSize items
    public int footerCount() {
        // With footerMinSize 3 and 2 items this returns 0, so footers drop out of totalCount,
        // isFooter and getViewHolder.
        if (items.size() >= footerMinSize)
            return footers.size();
        return 0;
    }

    boolean isFooter(int position) {
        // Uses the same range as the footer branch of getViewHolder.
        if (footerCount() > 0 && position >= headerCount() + itemCount() && position < headerCount() + itemCount() + footerCount()) {
            return true;
        }
        return false;
    }

    public int totalCount() {
        return headerCount() + itemCount() + footerCount();
    }

    boolean isHeader(int position) {
        if (headerCount() > 0 && position < headerCount() && position >= 0) {
            return true;
        }
        return false;
    }

    public int headerCount() {
        return headers.size();
    }

    boolean isFullSpan(int position) {
        // A null holder, including any out-of-range position, counts as not full span.
        return getViewHolder(position) != null && getViewHolder(position).isFullSpan();
    }

    /**
     * Returns the builder's own map, not a copy, so EasyAdapter and the builder share it.
     */
    public Map<Integer, EasyViewHolder> getHolderMap() {
        return holderMap;
    }

    public interface OnAppendListener {

    }
}
