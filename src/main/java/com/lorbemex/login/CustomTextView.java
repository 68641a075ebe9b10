package com.lorbemex.login;

import android.content.Context;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * Picks a text size in steps of 1 so a string fills a given box. Measured sizes are multiplied by
 * density before they are compared with the box.
 */
public class CustomTextView extends TextView {
	// Static Data
	private static float DEFAULT_MIN_TEXT_SIZE = 10;
	private static float DEFAULT_MAX_TEXT_SIZE = 20;

	// Variables
	private float finalTextSize;
	private float minTextSize;
	private float maxTextSize;
	private Paint testPaint;
	private float density;

	public CustomTextView(Context context, float density) {
		super(context);
		this.density = density;
		initialise();
	}

	// Initialisation
	private void initialise() {
		// Create a clone of the Paint class with the right text size
		testPaint = new Paint();
		testPaint.set(this.getPaint());

		// Fall back to the default maximum if the text size is too small
		maxTextSize = this.getTextSize();
		// A start at or below the minimum would keep both search loops from running, so it is
		// raised. For example 10 becomes 20.
		if (maxTextSize <= DEFAULT_MIN_TEXT_SIZE) {
			maxTextSize = DEFAULT_MAX_TEXT_SIZE;
		}

		// Current attempt text size
		finalTextSize = maxTextSize;

		// Minimum text size possible
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
	}

	// Setters
	public void setViewSize(String text, int viewWidth, int viewHeight) {
		if (viewWidth <= 0 || viewHeight <= 0)
			throw new IllegalArgumentException("viewWidth and viewHeight can't is -1 or 0");
		refitText(text, viewWidth, viewHeight);
	}

	public void setViewSizeForHeight(String text, int viewHeight) {
		if (viewHeight <= 0)
			throw new IllegalArgumentException("viewWidth and viewHeight can't is -1 or 0");
		refitTextForHeight(text, viewHeight);
	}

	/**
	 * Fits width, then height, then width again, so width has the last word. A viewHeight of 0 or
	 * less is allowed and only skips the height pass.
	 */
	public void setViewSizeForWidth(String text, int viewWidth, int viewHeight) {
		if (viewWidth <= 0)
			throw new IllegalArgumentException("viewWidth and viewHeight can't is -1 or 0");
		refitText(text, viewWidth, viewHeight);
		refitTextForWidth(text, viewWidth);
	}

	// Re size the font so the specified text fits in the text box
	// assuming the text box has the specified width and height.
	private void refitText(String text, int viewWidth, int viewHeight) {
		refitTextForWidth(text, viewWidth);
		refitTextForHeight(text, viewHeight);
	}

	private void refitTextForWidth(String text, int textWidth) {
		if (textWidth > 0) {
			// Width available inside the padding
			int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

			// Reset text size
			float trySize = finalTextSize;
			testPaint.setTextSize(trySize);

			// Decrement text size until it fits
			while ((trySize > minTextSize) && (testPaint.measureText(text) * density > availableWidth)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
			}

			// Increment text size until it almost doesn't fit; empty text has no width to grow
			while ((trySize > minTextSize) && !text.isEmpty() && (testPaint.measureText(text) * density < availableWidth)) {
				trySize += 1;
				testPaint.setTextSize(trySize);
			}

			// Set final text size
			finalTextSize = trySize;
			setTextSize(trySize);
		}
	}

	private void refitTextForHeight(String text, int textHeight) {
		if (textHeight > 0) {
			// Height available inside the padding
			int availableHeight = textHeight - this.getPaddingTop() - this.getPaddingBottom();

			// Reset text size
			float trySize = finalTextSize;
			testPaint.setTextSize(trySize);

			// Decrement text size until it fits
			while ((trySize > minTextSize) && (getTextHeight(testPaint) > availableHeight)) {
				trySize -= 1;
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
			}

			// Increment text size until it almost doesn't fit
			while ((trySize > minTextSize) && (getTextHeight(testPaint) < availableHeight)) {
				trySize += 1;
				testPaint.setTextSize(trySize);
			}

			// Set final text size
			setTextSize(trySize);
		}
	}

	private int getTextHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Height runs from top to descent, rounded up plus 2, then scaled. For example top -19 and
		// descent 5 give 24 + 2 = 26, and at density 1.5 that is 39.
		return (int) ((Math.ceil(fm.descent - fm.top) + 2) * density);
	}

	public int getTextWidth(String text) {
		return (int) (testPaint.measureText(text) * density);
	}

	/**
	 * Empty body: layout size changes never refit; only the setViewSize methods do.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
	}
}
