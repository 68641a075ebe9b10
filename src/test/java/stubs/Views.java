/*
 * Collects views of one type by walking the tree depth first, so each parent comes before its
 * children and results follow layout order.
 */
package stubs;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Finds the views a screen built in code, in layout order. */
public final class Views {
	private Views() {
	}

	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(root, type, found);
		return found;
	}

	/** The plain buttons, check boxes left out. */
	public static List<android.widget.Button> buttons(View root) {
		List<android.widget.Button> found = all(root, android.widget.Button.class);
		// CheckBox and other CompoundButtons extend Button; leaving them in would shift the
		// indices that the tests use to pick buttons.
		found.removeIf(button -> button instanceof android.widget.CompoundButton);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// A matching group is added before its descendants, and the walk still goes into it.
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), type, found);
			}
		}
	}
}
