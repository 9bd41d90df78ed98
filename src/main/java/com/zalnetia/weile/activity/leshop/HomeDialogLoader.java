/*
 * Fetches the home-page activity dialog data for the current city and reports one of three
 * outcomes to a listener: an error, a skip, or a dialog to show. loadHomeDialog sets the shared
 * static loading flag, sends the request through JsonRequest, and routes the parsed entity by
 * checking whether it has everything a dialog needs.
 */
package com.zalnetia.weile.activity.leshop;

import com.zalnetia.weile.entity.gson.HomeActivityDialogGsonEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.JsonRequest;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CommonStringUtils;

/**加载首页活动弹窗数据 **/
public class HomeDialogLoader {
    public static boolean loading = false;
    public interface HomeDialogListener {
        public void onError();
        public void onSkip(HomeActivityDialogGsonEntity entity);
        public void onShow(HomeActivityDialogGsonEntity entity);
    }
    public void loadHomeDialog(final HomeDialogListener listener) {
        loading = true;
        try {
            JsonRequest.requestJson(ServiceUrl.getIndexDialogUrl(), ApiRequestBuilder.buildCityIdRequest(),
                    HomeActivityDialogGsonEntity.class, new JsonRequest.ResultCallback<HomeActivityDialogGsonEntity>() {
                        @Override
                        public void onFailure(int code, String info) {
                            if (listener != null) {
                                listener.onError();
                            }
                        }

                        @Override
                        public void onSuccess(HomeActivityDialogGsonEntity entity) {
                            // A dialog is shown only when the entity exists, has a coupon, has a
                            // non-blank merchant id and has a show flag equal to "1". For example,
                            // a flag of "0" or a missing coupon goes to onSkip, which may receive
                            // null.
                            if (entity == null ||entity.getCoupon() == null || CommonStringUtils.isBlank(entity.getMerchantId()) || !"1".equals(entity.getShowDailog())) {
                                if (listener != null) {
                                    listener.onSkip(entity);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onShow(entity);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are reported the same way as
            // a failed response.
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
