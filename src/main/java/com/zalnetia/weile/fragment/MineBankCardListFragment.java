/*
 * Shows the user's saved withdrawal bank cards and handles deleting a card and choosing the
 * default one. onCreateView fetches the cards from the server into list, which initLayout hands to
 * MineBankCardListAdapter together with handler. handler accepts the public codes Del_BankCard and
 * Default_BankCard with a card id in obj and turns them into network calls. Their callbacks send
 * result messages back to handler, where list is updated and the adapter redraws. An empty result
 * asks the MineBankCard activity to show its add form.
 */
package com.zalnetia.weile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MineBankCard;
import com.zalnetia.weile.adapter.MineBankCardListAdapter;
import com.zalnetia.weile.entity.MineBankCardEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineBankCardListFragment extends Fragment {
    /**
     * Private codes are results sent by the network callbacks; the public ones are requests that
     * other holders of handler may send.
     */
    private static final int Load_Sucess_NoData = 11;
    private static final int Load_Sucess = 0;
    private static final int Load_Fail = 1;
    private static final int Del_Sucess = 2;
    private static final int Del_Fail = 3;
    private static final int Default_Sucess = 6;
    private static final int Default_Fail = 5;
    public static final int Del_BankCard = 4;
    public static final int Default_BankCard = 7;
    public static final int Compile_BankCard = 8;
    public static final int Compile_Sucess = 9;
    public static final int Compile_Fail = 10;
    private View contentView;
    private Context context;
    private ListView listView;
    private MineBankCardListAdapter adapter;
    /**
     * Owned here and filled by getMyBankCard; this same instance is passed to the adapter in
     * initLayout.
     */
    private ArrayList<MineBankCardEntity> list;
    /**
     * Deletions, default changes and every redraw go through this handler, which is tied to the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Load_Sucess:
                    adapter.notifyDataSetChanged();
                    break;
                case Load_Fail:
                    Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();

                    break;
                case Del_Sucess:
                    // Removes only the first card whose id matches; an empty id removes nothing
                    // but still shows the success toast.
                    String id = (String) msg.obj;
                    if (!TextUtils.isEmpty(id)) {
                        for (int i = 0; i < list.size(); i++) {
                            if (id.equals(list.get(i).getId())) {
                                list.remove(i);
                                break;
                            }
                        }
                    }
                    // With no cards left, the cached user is marked as having no bound card.
                    if (list.size() == 0) {
                        UserInfoManager.getUserInfo().bankBind = 0;
                    }
                    Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    break;
                case Del_Fail:
                    Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                case Del_BankCard:
                    String delid = (String) msg.obj;
                    if (!TextUtils.isEmpty(delid)) {
                        deletBankCard(delid);
                    }
                    break;
                // The list is unchanged on failure, so redrawing makes the rows show its last
                // confirmed default again.
                case Default_Fail:
                    adapter.notifyDataSetChanged();
                    break;
                case Default_Sucess:
                    // The id cannot be null here, since setDefaultBankCard drops null ids. Only
                    // the matching card gets isdefault 1 and all others 0; for example, with cards
                    // a, b, c and id b, the flags become 0, 1, 0.
                    String defid = (String) msg.obj;
                    for (int i = 0; i < list.size(); i++) {
                        if (defid.equals(list.get(i).getId())) {
                            list.get(i).setIsdefault(1);
                        } else {
                            list.get(i).setIsdefault(0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case Default_BankCard:
                    String setid = (String) msg.obj;
                    if (!TextUtils.isEmpty(setid)) {
                        setDefaultBankCard(setid);
                    }
                    break;

                case Compile_BankCard:
                    MineBankCardEntity entity = (MineBankCardEntity) msg.obj;
                    break;

                case Load_Sucess_NoData:
                    ((MineBankCard) context).showAddForm();
                    break;

            }

            super.handleMessage(msg);
        }
    };

    /**
     * The system makes the fragment again with this one; onCreateView then takes the activity as
     * the context.
     */
    public MineBankCardListFragment() {
        this(null);
    }

    /**
     * Keeps the given context; a null one is replaced by the activity in onCreateView. The list is
     * created here so it exists before the adapter does.
     */
    public MineBankCardListFragment(Context context) {
        this.context = context;
        list = new ArrayList<MineBankCardEntity>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Covers the path through the no-argument constructor.
        if (context == null) {
            context = getActivity();
        }
        contentView = inflater.inflate(R.layout.include_mine_bankcard_compile, null);
        initLayout();
        // The request starts after the adapter is set, so the result only has to fill list and
        // trigger a redraw.
        getMyBankCard();
        return contentView;
    }

    private void initLayout() {
        listView = (ListView) contentView.findViewById(R.id.list_mine_bankcard_compile);
        adapter = new MineBankCardListAdapter(context, list, handler);
        listView.setAdapter(adapter);
    }

    /**
     * Null ids are ignored; the outcome of the request arrives later as Del_Sucess or Del_Fail.
     */
    public void deletBankCard(String id) {
        if (id != null) {
            delBankCard(id);
        }
    }


    public void setDefaultBankCard(String id) {
        if (id != null) {
            selectDefaultBankCard(id);
        }
    }

    /**
     * Replaces list with the server's cards; a response without data, a parse error or a transport
     * error yields Load_Fail.
     */
    private void getMyBankCard() {
        try {
            FetchDataHelper.post(HttpRequestUrl.inquireAccDrawAccountList(), HttpRequestBody.inquireAccDrawAccountList(), new DataFetcherRunnable.IFetchCallback() {
                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        // a string "data" holds the encrypted account list; anything else means no cards
                        if (jsonObject.get("data") instanceof String) {
                            // Cleared before refilling so that a reload does not duplicate cards.
                            list.clear();
                            // The whole response goes to JSONReadUtils.JsonEnncryptToString, and
                            // its result is parsed as an object holding the drawAccountList array;
                            // each element becomes one MineBankCardEntity.
                            String string_data = JSONReadUtils.JsonEnncryptToString(jsonObject);
                            JSONObject dataObject = new JSONObject(string_data);
                            JSONArray array = dataObject.getJSONArray("drawAccountList");
                            for (int i = 0; i < array.length(); i++) {
                                MineBankCardEntity mbce = new MineBankCardEntity(array.getJSONObject(i));
                                list.add(mbce);
                            }
                            handler.sendEmptyMessage(Load_Sucess);
                        } else {
                            handler.sendEmptyMessage(Load_Sucess_NoData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(Load_Fail);
                    }
                }

                @Override
                public void errorMessage(int resultCode, String data) {
                    handler.sendEmptyMessage(Load_Fail);
                }
            });
        } catch (JSONException e) {
            // Reached when building the request fails; no message is sent.
            e.printStackTrace();
        }
    }

    /**
     * id is final so the callback can put it in the Del_Sucess message, which tells the handler
     * which row to remove; resultCode 0 means success.
     */
    private void delBankCard(final String id) {
        try {
            FetchDataHelper.post(HttpRequestUrl.deleteAccDrawAccount(), HttpRequestBody.deleteAccDrawAccount(id), new DataFetcherRunnable.IFetchCallback() {
                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            Message msg = new Message();
                            msg.what = Del_Sucess;
                            msg.obj = id;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(Del_Fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(Del_Fail);
                    }
                }

                @Override
                public void errorMessage(int resultCode, String data) {
                    handler.sendEmptyMessage(Del_Fail);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same pattern as delBankCard; on success the id goes back in Default_Sucess so the handler
     * can move the default flag to that card.
     */
    private void selectDefaultBankCard(final String id) {
        try {
            FetchDataHelper.post(HttpRequestUrl.selectDefaultDrawAccount(), HttpRequestBody.selectDefaultDrawAccount(id), new DataFetcherRunnable.IFetchCallback() {
                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            Message msg = new Message();
                            msg.what = Default_Sucess;
                            msg.obj = id;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(Default_Fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(Default_Fail);
                    }
                }

                @Override
                public void errorMessage(int resultCode, String data) {
                    handler.sendEmptyMessage(Default_Fail);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
