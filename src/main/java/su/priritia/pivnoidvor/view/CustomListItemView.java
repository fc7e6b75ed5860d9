/*
 * Base for self-inflating custom views that display one model object of type M, which each
 * subclass binds in setData.
 */
package su.priritia.pivnoidvor.view;

import android.content.Context;
import android.util.AttributeSet;

public abstract class CustomListItemView<M> extends CustomView {

    public CustomListItemView(Context context) {
        super(context);
    }

    public CustomListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setData(M model);

}
