/* Stand-in for the YJF offer wall SDK (com.ralvatro.offer.sdk.widget): result of a score
 * query. */
package com.ralvatro.offer.sdk.widget;

public interface UpdateScordNotifier {
    void updateScoreSuccess(int sid, int totalScore, int reserved, String publisherUid);

    void updateScoreFailed(int sid, int adType, String msg);
}
