/*
 * DrawerLayout that can block swipe gestures, tells an optional listener about touches, and
 * notifies another listener when a drawer closes. Both touch methods follow the same order. While
 * the drawer on the gravityType side is open, events go straight to DrawerLayout. Otherwise
 * withoutSwipe swallows them, and when swipes are allowed the intercept listener is told before
 * normal handling. gravityType starts as Gravity.LEFT.
 */
package su.priritia.pivnoidvor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;

public class CustomDrawerLayout extends DrawerLayout {

    private static final String TAG = CustomDrawerLayout.class.toString();

    private boolean withoutSwipe = false;
    private ICommandVoid drawerCloseListener;

    private int gravityType;
    private InterceptListener interceptListener;

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDrawerLayout(Context context) {
        this(context, null);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawerListener();
        gravityType = Gravity.LEFT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Checked first so that an open drawer can still be dragged or tapped shut even when
        // withoutSwipe is set.
        if (isDrawerOpen(gravityType)) {
            return super.onInterceptTouchEvent(e);
        }
        if (withoutSwipe) {
            // Not intercepting leaves the event to the children, so the closed drawer cannot be
            // dragged open.
            return false;
        }
        if (interceptListener != null) {
            // Called for each event that reaches this method while the drawer is closed, not once
            // per gesture.
            interceptListener.onIntercept();
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isDrawerOpen(gravityType)) {
            return super.onTouchEvent(event);
        }
        if (withoutSwipe) {
            // Returning false means this layout does not consume the event.
            return false;
        }
        if (interceptListener != null) {
            interceptListener.onIntercept();
        }
        return super.onTouchEvent(event);
    }

    private void initDrawerListener() {
        addDrawerListener(new DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Raises the opened drawer above its siblings in drawing order and requests a new
                // layout pass.
                drawerView.bringToFront();
                drawerView.requestLayout();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerCloseListener != null) {
                    drawerCloseListener.exec();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    public void setDrawerCloseListener(ICommandVoid drawerCloseListener) {
        this.drawerCloseListener = drawerCloseListener;
    }

    /**
     * Takes a Gravity value such as Gravity.LEFT; it is used only in the isDrawerOpen checks.
     */
    public void setGravityType(int gravityType) {
        this.gravityType = gravityType;
    }

    public void setWithoutSwipe(boolean withoutSwipe) {
        this.withoutSwipe = withoutSwipe;
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public interface InterceptListener {
        void onIntercept();
    }
}
