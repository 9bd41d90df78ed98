package com.zalnetia.weile.social;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Reading and touching what a screen shows: rows of lists, dialogs and popup menus. */
final class Ui {

	private Ui() {
	}

	/** The texts of every row the list's adapter makes (headers and footers included). */
	static List<String> rowTexts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		if (adapter == null) {
			return texts;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null) {
				collect(row, texts);
			}
		}
		return texts;
	}

	/** The row of the list whose texts include the text, made by its adapter; null when none. */
	static View row(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && allTexts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** Position of the first row that shows the text, -1 when none. */
	static int position(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && allTexts(row).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the row that shows the text, as the list would. */
	static void tapRow(AdapterView<?> list, String text) {
		int position = position(list, text);
		assertTrue("a row shows " + text, position >= 0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static List<String> allTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof AdapterView && !(view instanceof ListView && view.getParent() == null)) {
			texts.addAll(rowTexts((AdapterView<?>) view));
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The view with the id on the same page as the anchor (the nearest enclosing view that has one). */
	static View near(View anchor, int id) {
		View view = anchor;
		while (view != null) {
			View found = view.findViewById(id);
			if (found != null) {
				return found;
			}
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		return null;
	}

	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static android.widget.GridView gridIn(View root) {
		if (root instanceof android.widget.GridView) {
			return (android.widget.GridView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.widget.GridView found = gridIn(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the type under the root. */
	static View first(View root, Class<? extends View> type) {
		if (type.isInstance(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = first(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static ListView listIn(View root) {
		if (root instanceof ListView) {
			return (ListView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = listIn(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** In the dialog shown last: taps the list item or the button with the text. */
	static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		ListView list = listIn(root);
		if (list != null && position(list, text) >= 0) {
			tapRow(list, text);
		} else {
			View button = withText(root, text);
			assertTrue("the dialog shows " + text, button != null);
			button.performClick();
		}
		SocialTestBase.idle();
	}

	/** In the popup window shown last: taps the view with the id. */
	static void tapInPopup(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("a popup is shown", popup != null);
		popup.getContentView().findViewById(id).performClick();
		SocialTestBase.idle();
	}
}
