/*
 * Form fragment that either creates a new withdrawal bank card or edits an existing one, depending
 * on which constructor runs. The two-argument constructor starts from an empty MineBankCardEntity
 * in NewBankCard mode, and the three-argument one edits the given entity in UpdateBankCard mode.
 * The bank picker dialog and the two-wheel address popup write their choices straight into the
 * entity. The card number, holder name and branch are copied from the text fields only when the
 * submit button passes infoIsFull. The entity is then posted to the insert or update endpoint, and
 * the callback reports the outcome through the private handler, which shows a toast and, on
 * success, signals the host through the handler passed in.
 */
package com.zalnetia.weile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.db.AddressHelper;
import com.zalnetia.weile.entity.MineBankCardEntity;
import com.zalnetia.weile.net.DataFetcherRunnable;
import com.zalnetia.weile.net.FetchDataHelper;
import com.zalnetia.weile.net.HttpRequestBody;
import com.zalnetia.weile.net.HttpRequestUrl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.AddressSelectView;

import org.json.JSONException;
import org.json.JSONObject;

public class MineBankCardAddFragment extends Fragment implements View.OnClickListener {
    /**
     * Mode values stored in type; they pick the button label, whether setData prefills the form,
     * and which endpoint the submit button posts to.
     */
    public static final int NewBankCard = 601;
    public static final int UpdateBankCard = 602;
    /**
     * Result codes that the network callbacks send to handler.
     */
    private static final int Load_Sucess = 0;
    private static final int Load_Fail = 1;
    private Context context;
    private View contentView;
    /**
     * Address picker popup, built on the first tap of the province row and reused on later taps,
     * so its wheels keep the last selection.
     */
    private PopupWindow addressPop;
    /**
     * Host handler supplied by the constructor; after a successful save it receives an empty
     * message with what 0.
     */
    private Handler mainHandler;
    /**
     * Created with no explicit looper, so it is tied to the looper of the thread that constructs
     * the fragment; the network callbacks post here so that toasts and the user-info update run on
     * that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Load_Sucess:
                    // Add and edit share the same codes; type only picks the wording.
                    if (type == UpdateBankCard) {
                        Toast.makeText(context, "编辑成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
                    }
                    // Marks the cached user as having a bound card before the host is signalled,
                    // so the host already sees the updated flag.
                    UserInfoManager.getUserInfo().bankBind = 1;
                    mainHandler.sendEmptyMessage(0);
                    break;

                case Load_Fail:
                    if (type == UpdateBankCard) {
                        Toast.makeText(context, "编辑失败,请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "添加失败,请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Bank names from the banks string array; the chosen entry itself, not its index, is stored in
     * the entity.
     */
    private String[] banks;
    private int type;
    private RelativeLayout rl_mine_bankcard_bank;
    private RelativeLayout rl_mine_bankcard_cardprovince;
    private RelativeLayout rl_mine_bankcard_cardsubbranch;
    private EditText ed_mine_bankcard_cardnum;
    private EditText ed_mine_bankcard_cardname;
    private Button btn_add_bankcard;
    private TextView tv_mine_bankcard_bank;
    private TextView tv_mine_bankcard_cardprovince;
    private EditText ed_mine_bankcard_cardsubbranch;
    /**
     * Shared by the pickers, setData and infoIsFull; in edit mode it is the object the caller
     * passed in, so edits write into it directly.
     */
    private MineBankCardEntity bankCardEntity;

    /**
     * Creates the fragment for a new card with an empty entity.
     */
    public MineBankCardAddFragment(Context context, Handler handler) {
        this.context = context;
        this.bankCardEntity = new MineBankCardEntity();
        this.mainHandler = handler;
        banks = context.getResources().getStringArray(R.array.banks);
        type = NewBankCard;
    }

    /**
     * Creates the fragment for editing entity; setData shows its fields, and submitting overwrites
     * them in place.
     */
    public MineBankCardAddFragment(Context context, Handler handler, MineBankCardEntity entity) {
        this.context = context;
        this.bankCardEntity = entity;
        this.mainHandler = handler;
        banks = context.getResources().getStringArray(R.array.banks);
        type = UpdateBankCard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes are not resolved against
        // container.
        contentView = inflater.inflate(R.layout.include_mine_bankcard_add, null);
        initLayout();
        // setData needs the views found by initLayout, so it must run after it.
        if (type == UpdateBankCard) {
            setData();
        }
        return contentView;

    }

    private void initLayout() {
        rl_mine_bankcard_bank = (RelativeLayout) contentView.findViewById(R.id.rl_mine_bankcard_bank);
        rl_mine_bankcard_cardprovince = (RelativeLayout) contentView.findViewById(R.id.rl_mine_bankcard_cardprovince);
        rl_mine_bankcard_cardsubbranch = (RelativeLayout) contentView.findViewById(R.id.rl_mine_bankcard_cardsubbranch);

        ed_mine_bankcard_cardnum = (EditText) contentView.findViewById(R.id.ed_mine_bankcard_cardnum);
        ed_mine_bankcard_cardname = (EditText) contentView.findViewById(R.id.ed_mine_bankcard_cardname);
        btn_add_bankcard = (Button) contentView.findViewById(R.id.btn_add_bankcard);
        if (type == UpdateBankCard) {
            btn_add_bankcard.setText("提交");
        } else {
            btn_add_bankcard.setText("添加");
        }

        tv_mine_bankcard_bank = (TextView) contentView.findViewById(R.id.tv_mine_bankcard_bank);
        tv_mine_bankcard_cardprovince = (TextView) contentView.findViewById(R.id.tv_mine_bankcard_cardprovince);
        ed_mine_bankcard_cardsubbranch = (EditText) contentView.findViewById(R.id.ed_mine_bankcard_cardsubbranch);

        // Only the bank row, the province row and the button are clickable; the branch is typed
        // into its EditText.
        rl_mine_bankcard_bank.setOnClickListener(this);
        rl_mine_bankcard_cardprovince.setOnClickListener(this);

        btn_add_bankcard.setOnClickListener(this);
    }

    /**
     * The entity's bank and place fields hold display names rather than codes, because the bank
     * picker stores banks[which] and the address listener stores names from getNameById, so they
     * go straight into the text views.
     */
    private void setData() {
        tv_mine_bankcard_bank.setText(bankCardEntity.getBankId());
        ed_mine_bankcard_cardnum.setText(bankCardEntity.getBankCardNum());
        ed_mine_bankcard_cardname.setText(bankCardEntity.getBankCardName());
        // The place row is filled only when both names exist; for example, province "A" and city
        // "B" show as "A   B" with three spaces.
        if (bankCardEntity.getBankCardProvinceId() != null && bankCardEntity.getBankCardCityId() != null) {
            tv_mine_bankcard_cardprovince.setText(bankCardEntity.getBankCardProvinceId() + "   " + bankCardEntity.getBankCardCityId());
        }
        ed_mine_bankcard_cardsubbranch.setText(bankCardEntity.getBankCardSubbranch());
    }

    /**
     * Posts the whole entity to the insert endpoint, so infoIsFull must already have copied the
     * typed fields into it. A resultCode of 0 counts as success; any other code, a transport error
     * or an unparsable body yields Load_Fail.
     */
    private void addBankCard() {
        try {
            FetchDataHelper.post(HttpRequestUrl.insertAccDrawAccount(), HttpRequestBody.insertAccDrawAccount(bankCardEntity), new DataFetcherRunnable.IFetchCallback() {
                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            handler.sendEmptyMessage(Load_Sucess);
                        } else {
                            handler.sendEmptyMessage(Load_Fail);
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
            // Reached when building the request body throws; no message is sent, so the user sees
            // no toast.
            e.printStackTrace();
        }
    }

    /**
     * Same flow as addBankCard but against the update endpoint, sending the edited entity.
     */
    private void updateBankCard() {
        try {
            FetchDataHelper.post(HttpRequestUrl.updateAccDrawAccount(), HttpRequestBody.updateAccDrawAccount(bankCardEntity), new DataFetcherRunnable.IFetchCallback() {
                @Override
                public void fetchSuccess(String content) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int resultCode = jsonObject.getInt("resultCode");
                        if (resultCode == 0) {
                            handler.sendEmptyMessage(Load_Sucess);
                        } else {
                            handler.sendEmptyMessage(Load_Fail);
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
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reloads the array if it is missing, then lists the names in a dialog; picking one
            // sets both the label and the entity's bank field.
            case R.id.rl_mine_bankcard_bank:
                if (banks == null) {
                    banks = context.getResources().getStringArray(R.array.banks);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(banks, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_mine_bankcard_bank.setText(banks[which]);
                        bankCardEntity.setBankId(banks[which]);
                    }
                });
                builder.setTitle("请选择你的开户银行");
                builder.create();
                builder.show();
                break;
            case R.id.rl_mine_bankcard_cardprovince:
                // The popup is built only once, so the edit-mode preselection below applies only
                // to the first opening.
                if (addressPop == null) {
                    AddressSelectView view = new AddressSelectView(context);
                    if (type == UpdateBankCard) {
                        AddressHelper helper = new AddressHelper(context);
                        // The entity stores names, so they are mapped back to the ids the wheels
                        // expect; preselection happens only when both lookups give non-empty ids.
                        String ProvinceId = helper.getIdByName(bankCardEntity.getBankCardProvinceId());
                        String CityId = helper.getIdByName(bankCardEntity.getBankCardCityId());
                        if (!TextUtils.isEmpty(ProvinceId) && !TextUtils.isEmpty(CityId)) {
                            view.setInitialData(ProvinceId, CityId, null);
                        }
                    }
                    // Two wheels cover province and city only, so no district is chosen and
                    // select_district_id is not used.
                    view.setShowWheelMode(AddressSelectView.ShowWheelMode.TwoWheelMode);
                    view.init();
                    view.setOnSubmitListener(new AddressSelectView.onSubmitListener() {
                        @Override
                        public void onChanged(AddressSelectView.SubmitType type, String homeAddress,
                                              String select_province_id, String select_city_id, String select_district_id) {
                            // Here type is the listener's parameter, which hides the fragment's
                            // mode field.
                            if (type == AddressSelectView.SubmitType.cancel) {
                                addressPop.dismiss();
                            } else {
                                AddressHelper addressHelper = new AddressHelper(
                                        context);
                                String provinceName = null;
                                String cityname = null;
                                // The wheels return ids, which are turned into names before
                                // storing; a null id leaves the name null, which later makes
                                // infoIsFull reject the form.
                                if (select_province_id != null) {
                                    provinceName = addressHelper.getNameById(select_province_id);
                                }
                                if (select_city_id != null) {
                                    cityname = addressHelper.getNameById(select_city_id);
                                }
                                bankCardEntity.setBankCardProvinceId(provinceName);
                                bankCardEntity.setBankCardCityId(cityname);
                                // The label shows the widget's combined homeAddress text, while
                                // the entity keeps the separate names.
                                tv_mine_bankcard_cardprovince.setText(homeAddress);
                                addressPop.dismiss();
                            }
                        }
                    });
                    // Full width and content height, shown at the bottom of the scroll view.
                    addressPop = new PopupWindow(view,
                            LayoutParams.FILL_PARENT,
                            LayoutParams.WRAP_CONTENT);
                    // With a background set plus outside-touchable and focusable, a tap outside or
                    // the back key dismisses the popup.
                    addressPop.setBackgroundDrawable(new BitmapDrawable());
                    addressPop.setOutsideTouchable(true);
                    addressPop.setFocusable(true);
                    addressPop.showAtLocation((View) contentView.findViewById(R.id.sv_mine_bankcard_add_main), Gravity.BOTTOM, 0, 0);
                    addressPop.update();
                } else {
                    addressPop.showAtLocation((View) contentView.findViewById(R.id.sv_mine_bankcard_add_main), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.btn_add_bankcard:
                // Nothing is sent unless every field is present; type then decides between insert
                // and update.
                if (infoIsFull()) {
                    if (type == NewBankCard) {
                        addBankCard();
                    } else {
                        updateBankCard();
                    }
                }
                break;
        }

    }

    /**
     * Returns true only if the three trimmed text fields and the entity's province, city and bank
     * names are all non-empty; otherwise it shows the hint toast and leaves the entity unchanged.
     */
    private boolean infoIsFull() {
        boolean b = false;
        String bankcard_cardnum = ed_mine_bankcard_cardnum.getText().toString().trim();
        String bankcard_cardname = ed_mine_bankcard_cardname.getText().toString().trim();
        String bankcard_cardsubbranch = ed_mine_bankcard_cardsubbranch.getText().toString().trim();
        // These three come from the entity, not the views, because only the pickers set them.
        String bankcard_cardprovinceId = bankCardEntity.getBankCardProvinceId();
        String bankcard_cardcityId = bankCardEntity.getBankCardCityId();
        String bankcard_cardbank = bankCardEntity.getBankId();

        if (TextUtils.isEmpty(bankcard_cardnum) || TextUtils.isEmpty(bankcard_cardname)
                || TextUtils.isEmpty(bankcard_cardsubbranch) || TextUtils.isEmpty(bankcard_cardprovinceId)
                || TextUtils.isEmpty(bankcard_cardcityId) || TextUtils.isEmpty(bankcard_cardbank)) {
            Toast.makeText(context, R.string.mine_bankcard_addHint, Toast.LENGTH_SHORT).show();
        } else {
            // Copies the trimmed text into the entity so the request body sees it; for example, a
            // typed " 6222 " is stored as "6222".
            bankCardEntity.setBankCardName(bankcard_cardname);
            bankCardEntity.setBankCardSubbranch(bankcard_cardsubbranch);
            bankCardEntity.setBankCardNum(bankcard_cardnum);
            b = true;
        }
        return b;

    }
}
