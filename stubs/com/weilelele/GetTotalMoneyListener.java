/* Stand-in for the DevInit offer wall (com.weilelele): result of a total-money query. */
package com.weilelele;

public interface GetTotalMoneyListener {
    void getTotalMoneySuccessed(String cuId, long totalMoney);

    void getTotalMoneyFailed(String errorMsg);
}
