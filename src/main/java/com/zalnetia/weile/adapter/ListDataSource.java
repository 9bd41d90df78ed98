/*
 * Abstract supplier of a list's item count, item views, empty view, selected position and column
 * count.
 */
package com.zalnetia.weile.adapter;

import android.view.View;

public abstract class ListDataSource {

  public abstract int getItemCount();

  public abstract int getSelectedPosition();

  public abstract View getItemView(int index);

  public abstract View getEmptyView();

  public abstract int getColumnCount();
}
