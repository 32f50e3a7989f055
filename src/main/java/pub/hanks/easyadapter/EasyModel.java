/*
 * Serializable list model whose getViewType returns its public viewType field, which is 0 unless
 * set.
 */
package pub.hanks.easyadapter;

import java.io.Serializable;

public abstract class EasyModel implements Serializable {
    public int viewType;

    public int getViewType() {
        return viewType;
    }
}
