/* Stand-in for the DianRu offer wall (com.yql.dr.sdk): score query and spend results. */
package com.yql.dr.sdk;

public interface DRScoreInterface {
    void scoreResultCallback(int score);

    void spendScoreCallback(boolean result);
}
