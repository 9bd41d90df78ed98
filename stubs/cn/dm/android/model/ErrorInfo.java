/* Stand-in for the Domob offer wall (cn.dm.android.model): why a request failed. */
package cn.dm.android.model;

public class ErrorInfo {
}
