/* Stand-in for the Domob offer wall (cn.dm.android.listener): result of a points query. */
package cn.dm.android.listener;

import cn.dm.android.model.ErrorInfo;
import cn.dm.android.model.Point;

public interface CheckPointListener {
    void onError(ErrorInfo errorInfo);

    void onResponse(Point point);
}
