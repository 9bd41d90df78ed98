/* Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare): the share panel, a screen of
 * its own (declared in the app's manifest) that OnekeyShare.show() starts, so the caller's screen
 * pauses under it and resumes after it, as around the library's share. It lists the entries of the
 * OnekeyShare that started it; a pick hands that entry back to it and closes the panel, leaving
 * the panel with nothing picked reports the share cancelled. */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SharePanelActivity extends Activity {

    /** The share that show() is starting the panel for. */
    static OnekeyShare starting;

    private OnekeyShare share;
    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = starting;
        starting = null;
        if (share == null) { // nothing to share (not started by show())
            done = true;
            finish();
            return;
        }
        setTitle("分享到");
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, share.items()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int which, long id) {
                done = true;
                share.picked(which, row);
                finish();
            }
        });
        setContentView(list);
    }

    /** Closing the panel (back, a tap outside it) with nothing picked cancels the share. */
    @Override
    public void finish() {
        if (!done) {
            done = true;
            share.cancelled();
        }
        super.finish();
    }
}
