/* Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare): the platform picker's
 * click callback. */
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

    public interface OnShareButtonClickListener {
        /** saveVal holds the chosen platform first. */
        void onClick(View v, List<Object> saveVal);
    }
}
