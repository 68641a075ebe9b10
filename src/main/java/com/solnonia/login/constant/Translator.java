/*
 * Creates the login screens' widgets and backgrounds in code rather than from layout resources,
 * with colors fixed in the code. Every size passes through dptopx or sptopx, which scale by the
 * system display metrics and truncate to whole pixels.
 */
package com.solnonia.login.constant;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solnonia.gameportal.login.R;

/**
 * Builds the member login screens' views in code, sized by the display's density.
 */
public class Translator {

	/**
	 * The cast drops the fraction: at density 2.625, 5 dp is 13.125 px and becomes 13, while 48 dp
	 * is exactly 126.
	 */
	public static int dptopx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * The scale includes the system font scale as well as density, so text sizes follow the user's
	 * font setting.
	 */
	public static int sptopx(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				Resources.getSystem().getDisplayMetrics());
	}

	public static ScrollView createScrollView(Context context) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Fill viewport stretches a short child to the full height, so a short screen still fills
		// the whole white area.
		scrollView.setFillViewport(true);
		scrollView.setBackgroundColor(Color.WHITE);
		return scrollView;
	}

	/**
	 * A bar with the title between a back and a close button; both close the screen.
	 */
	public static View createToolBarView(final Context context, String title, int viewId) {
		RelativeLayout bar = new RelativeLayout(context);
		// The id lets sibling views in a RelativeLayout be placed below this bar.
		bar.setId(viewId);
		bar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dptopx(48)));
		bar.setBackgroundColor(Color.parseColor("#ff8600"));
		// One listener serves both buttons. It finishes the screen only when the context is an
		// Activity and does nothing otherwise.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		};
		addBarButton(bar, R.drawable.twmloginback, RelativeLayout.ALIGN_PARENT_LEFT, close);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The title is centered in the whole bar, not between the buttons, so it stays in the
		// middle whatever the button widths.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(titleView, titleParams);
		addBarButton(bar, R.drawable.twmloginclose, RelativeLayout.ALIGN_PARENT_RIGHT, close);
		return bar;
	}

	private static void addBarButton(RelativeLayout bar, int image, int side, View.OnClickListener onClick) {
		ImageButton button = new ImageButton(bar.getContext());
		button.setImageResource(image);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(onClick);
		// Each button is a 48 dp square pinned to one side by the given rule, such as
		// ALIGN_PARENT_LEFT.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dptopx(48), dptopx(48));
		params.addRule(side);
		bar.addView(button, params);
	}

	/**
	 * A fill running from color1 to color2, with rounded corners when rounded is set.
	 */
	public static Drawable getButtonDraw(boolean rounded, int color1, int color2) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { color1, color2 });
		// A radius of 0 gives square corners. The two colors run from top to bottom.
		drawable.setCornerRadius(rounded ? dptopx(5) : 0);
		return drawable;
	}

	public static Drawable getEditTextDraw(boolean rounded) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		// Draws a 1 dp grey border around a white fill, with the same corner rule as
		// getButtonDraw.
		drawable.setStroke(dptopx(1), Color.parseColor("#A7A7A7"));
		drawable.setCornerRadius(rounded ? dptopx(5) : 0);
		return drawable;
	}

	public static Button createButton(Context context, String text, RelativeLayout.LayoutParams params, int viewId,
			int color1, int color2) {
		Button button = new Button(context);
		button.setId(viewId);
		button.setText(text);
		button.setLayoutParams(params);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setTextColor(Color.parseColor("#363636"));
		button.setBackgroundDrawable(getButtonDraw(true, color1, color2));
		return button;
	}

	public static void setCursorDrawableColor(EditText editText, int color) {
		GradientDrawable cursor = new GradientDrawable();
		cursor.setColor(color);
		cursor.setSize(dptopx(2), 0);
		editText.setTextCursorDrawable(cursor);
	}
}
