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

import com.zalnetia.weile.AppTestBase;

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
		int i = position(list, text);
		return i < 0 ? null : list.getAdapter().getView(i, null, list);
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

	/** In the dialog shown last: taps the list item or the button with the text. */
	static void tapInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		ListView list = AppTestBase.first(root, ListView.class, null);
		if (list != null && position(list, text) >= 0) {
			tapRow(list, text);
		} else {
			View button = AppTestBase.first(root, TextView.class, text);
			assertTrue("the dialog shows " + text, button != null);
			button.performClick();
		}
		AppTestBase.idle();
	}

	/** In the popup window shown last: taps the view with the id, which a user sees (of some size, within its parent). */
	static void tapInPopup(int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue("a popup is shown", popup != null);
		AppTestBase.idle();
		View view = popup.getContentView().findViewById(id);
		assertTrue("the popup shows it", view.isShown() && view.getHeight() > 0
				&& view.getBottom() <= ((View) view.getParent()).getHeight());
		view.performClick();
		AppTestBase.idle();
	}

	/** The row the list shows on the screen (laid out, of some height) whose texts include the text; null when none. */
	static View shownRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.isShown() && row.getHeight() > 0 && allTexts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}
}
