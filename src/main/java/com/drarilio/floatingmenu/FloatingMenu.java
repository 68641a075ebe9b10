/*
 * Puts two overlay windows on screen through the WindowManager: a full-width menu bar pinned to
 * the top and a small draggable button, where a tap on the button shows or hides the bar. Both
 * views are kept in static fields, so close and the static floatingViewGone and
 * floatingViewVisible act on whichever views the latest instance added. The button's touch
 * listener tells a tap from a drag using the state field and the point where the touch went down.
 * It moves the button window on a drag and toggles the bar on a tap. showFloatingMenu remembers
 * whether the bar should be shown, so restoring visibility keeps a closed bar closed.
 */
package com.drarilio.floatingmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbemex.login.CONST;
import com.lorbemex.login.Utilities;

public class FloatingMenu {
    /**
     * Static, so views added by an earlier instance can still be removed or hidden. Set by
     * addButton and addMenu.
     */
    private static View floatingButtonObj = null;
    private static View floatingViewObj = null;
    private float floatingButtonX = 0;
    private float floatingButtonY = 0;
    /**
     * Holds 0 after a press with no drag yet, 2 once a drag has moved the button, and 1 after the
     * finger lifts. Only 0 at release counts as a tap.
     */
    private float state = 0;
    private float screenTouchX = 0;
    private float screenTouchY = 0;
    private WindowManager windowManager = null;
    Context context;
    public WindowManager.LayoutParams floatingButtonParams;
    public WindowManager.LayoutParams floatingMenuParams;
    /**
     * Whether the menu bar should be shown. Each tap flips it, and floatingViewVisible reads it to
     * decide whether to bring the bar back.
     */
    static boolean showFloatingMenu = false;

    public FloatingMenu(Context context, Window window) {
        // Nothing is created when CONST.isFloatingMenuOpen is false, and the static views then
        // stay as they were.
        if(CONST.isFloatingMenuOpen) {
            this.context = context;
            if(windowManager == null) {
                windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                // Runs on every construction, because the field starts null, and removes any views
                // a previous instance left in the window manager before new ones are added.
                close(context);
            }
            addMenu(windowManager);
            // addButton reads floatingButtonX and floatingButtonY, which are still 0 here, so the
            // button starts at the top-left corner.
            addButton(windowManager);
            // The menu starts hidden and showFloatingMenu says so, so the first tap shows it.
            floatingViewObj.setVisibility(View.GONE);
            showFloatingMenu = false;
        }
    }

    class floatingButtonTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Raw coordinates are relative to the screen and are stored on every event, so
            // updateViewPosition works from the finger's latest screen position.
            floatingButtonX = event.getRawX();
            floatingButtonY = event.getRawY();
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // getX and getY are relative to the button, giving the finger's offset inside
                    // it, which is kept for the whole drag.
                    screenTouchX = event.getX();
                    screenTouchY = event.getY();
                    state = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A 5 pixel slop keeps small jitter during a tap from counting as a drag. Once
                    // state is 2, the release no longer toggles the menu.
                    if(Math.abs(screenTouchX - event.getX()) > 5 || Math.abs(screenTouchY - event.getY()) > 5) {
                        state = 2;
                        updateViewPosition(v);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if(state == 0) {
                        changeFloatingView();
                    }
                    // State becomes 1, so only a fresh ACTION_DOWN, which resets it to 0, can make
                    // the next release count as a tap.
                    state = 1;
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private void addMenu(WindowManager windowManager) {
        floatingViewObj = getMenuLayout();
        floatingMenuParams = new WindowManager.LayoutParams();
        floatingMenuParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        // FLAG_NOT_FOCUSABLE together with FLAG_NOT_TOUCH_MODAL sends key input, and touches
        // outside these windows, to the app underneath.
        floatingMenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatingMenuParams.windowAnimations = Utilities.getStyleID(context, "FloatingMenuAnimation");
        floatingMenuParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        floatingMenuParams.height = 100;
        floatingMenuParams.alpha = 0.8f;
        floatingMenuParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(floatingViewObj, floatingMenuParams);
    }

    private void addButton(WindowManager windowManager) {
        TextView tv = new TextView(context);
        tv.setText("BUTTON");
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.BLUE);
        tv.setBackgroundColor(Color.WHITE);
        floatingButtonObj = tv;
        floatingButtonParams = new WindowManager.LayoutParams();
        floatingButtonParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        floatingButtonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        floatingButtonParams.width = 170;
        floatingButtonParams.height = 170;
        floatingButtonParams.alpha = 0.8f;
        // TOP|LEFT gravity makes x and y plain offsets from the top-left corner of the screen,
        // which is the form updateViewPosition writes.
        floatingButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatingButtonParams.x = (int)floatingButtonX;
        floatingButtonParams.y = (int)floatingButtonY;
        // The listener returns true for every event, so the button consumes all of its touches.
        floatingButtonObj.setOnTouchListener(new floatingButtonTouchListener());
        windowManager.addView(floatingButtonObj, floatingButtonParams);
    }

    private View getMenuLayout() {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.weight =  1.0f;
        ll.setBackgroundColor(Color.WHITE);
        TextView tvMenu = new TextView(context);
        tvMenu.setText("-------------MENU-------------");
        tvMenu.setTextColor(Color.BLUE);
        ll.setLayoutParams(params);
        ll.addView(tvMenu);
        return ll;
    }

    private void updateViewPosition(View view) {
        // Subtracting the in-button offset keeps the grabbed point under the finger. For example,
        // a press at 20,30 inside the button with the finger at raw 300,400 puts the window at
        // 280,370.
        floatingButtonParams.x = (int)(floatingButtonX - screenTouchX);
        floatingButtonParams.y = (int)(floatingButtonY - screenTouchY);
        windowManager.updateViewLayout(floatingButtonObj, floatingButtonParams);
    }

    /**
     * The flag always flips, even when the bar view is null. The bar's new visibility is the
     * opposite of whether it is shown right now.
     */
    public void changeFloatingView() {
        showFloatingMenu = !showFloatingMenu;
        if(floatingViewObj != null) {
            if (floatingViewObj.isShown()) {
                floatingViewObj.setVisibility(View.GONE);
            } else {
                floatingViewObj.setVisibility(View.VISIBLE);
            }
        }
    }

    public void  close(Context c) {
        // A view the window manager holds has a parent there, whether it is shown or hidden.
        if(floatingButtonObj != null && floatingButtonObj.getParent() != null) {
            windowManager.removeView(floatingButtonObj);
        }
        if(floatingViewObj != null && floatingViewObj.getParent() != null) {
            windowManager.removeView(floatingViewObj);
        }
    }

    /**
     * Hides both windows without removing them and leaves showFloatingMenu unchanged, so
     * floatingViewVisible can restore the bar as it was.
     */
    public static void floatingViewGone() {
        if(floatingButtonObj != null && floatingButtonObj.isShown()) {
            floatingButtonObj.setVisibility(View.GONE);
        }
        if(floatingViewObj != null && floatingViewObj.isShown()) {
            floatingViewObj.setVisibility(View.GONE);
        }
    }

    public static void floatingViewVisible() {
        if(floatingButtonObj != null && !floatingButtonObj.isShown()) {
            floatingButtonObj.setVisibility(View.VISIBLE);
        }
        // The bar comes back only if the last tap left it open, so hiding and then showing
        // everything does not reopen a closed bar.
        if(showFloatingMenu && floatingViewObj != null && !floatingViewObj.isShown()) {
            floatingViewObj.setVisibility(View.VISIBLE);
        }
    }
}
