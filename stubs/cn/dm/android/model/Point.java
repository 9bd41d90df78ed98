/* Stand-in for the Domob offer wall (cn.dm.android.model): a user's points. */
package cn.dm.android.model;

public class Point {

    public final int point;

    public Point(int point) {
        this.point = point;
    }
}
