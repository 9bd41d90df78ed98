/*
 * Handles a tap on the comment count through fields of the DetailSingleTrendListView it was built
 * with. It does nothing when the list has no comment bar. Otherwise it shows the bar, finds the
 * bar's first text field and asks the list to open the keyboard on it.
 */
package com.zalnetia.weile.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Tapping a trend's comment count opens the comment bar below the list and puts the keyboard on
 * its input field.
 */
public class CommentCountClickListener implements View.OnClickListener {

    private final DetailSingleTrendListView listView;

    public CommentCountClickListener(DetailSingleTrendListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        if (listView.rl_bottom == null) {
            return;
        }
        listView.rl_bottom.setVisibility(View.VISIBLE);
        EditText input = findEditText(listView.rl_bottom);
        if (input != null) {
            input.requestFocus();
            listView.showSoftInputForm(input);
        }
    }

    /**
     * Depth-first search in child order that counts the view itself. It returns null when there is
     * no EditText; the bar is then shown without a keyboard.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
