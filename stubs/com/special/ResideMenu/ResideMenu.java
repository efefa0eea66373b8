/* Stand-in for the ResideMenu library (not served here): a full-screen overlay added to the
 * activity's decor view that holds the menu layout, shown by openMenu and hidden by closeMenu.
 * Swipe gestures are not handled, so the disabled directions and ignored views are not kept. */
package com.special.ResideMenu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private View content;
    private float scaleValue = 0.5f;

    public ResideMenu(Activity activity) {
        super(activity);
    }

    /** Adds this menu on top of the activity's content, hidden until openMenu is called. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = activity.findViewById(android.R.id.content);
        setVisibility(GONE);
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Scale applied to the activity's content while the menu is open. */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void setSwipeDirectionDisable(int direction) {
    }

    public void addIgnoredView(View view) {
    }

    public void openMenu(int direction) {
        setVisibility(VISIBLE);
        if (content != null) {
            content.setScaleX(scaleValue);
            content.setScaleY(scaleValue);
        }
    }

    public void closeMenu() {
        setVisibility(GONE);
        if (content != null) {
            content.setScaleX(1f);
            content.setScaleY(1f);
        }
    }
}
