/*
 * Collects comments for the goods of one order and sends each comment to the server.
 * readIntentData takes the order from the Intent and drops goods that were already commented or
 * have a refund status. It then picks mode: all remaining goods, or the single goods at the
 * "position" extra. initViews fills a header with time, seller, price and freight, then lists the
 * goods in a CommentAdapter whose click callback submits one comment. Server replies reach the
 * handler, which removes commented goods, and finishComment flags OrderListFragment to refresh
 * before closing.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CommentAdapter;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.OrderList;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.fragment.OrderListFragment;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.SpecialUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ListView commentList;
    private View headerView;
    private TextView timeView;
    private TextView descView;
    private TextView priceView;
    private TextView freightView;
    public Button submitButton;
    private CommentAdapter adapter;
    private OrderList order;
    private int type;// 判断上个界面是评价还是追评
    /**
     * Index into the filtered goods list; 999 is the sentinel for "no single goods chosen".
     */
    private int position;//取到当前position(商品再此之前已经经过过滤)
    private final int modeAll = 0;
    /**
     * The initial value is replaced in readIntentData by modeItem or modeOrder.
     */
    private int mode = 601;
    private final int modeOrder = 601;
    private final int modeItem = 602;

    /**
     * 初始化view
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        submitButton = (Button) findViewById(R.id.btn_comment_commit);
        commentList = (ListView) findViewById(R.id.comment_list);
        // 添加头HeadView
        headerView = LayoutInflater.from(this).inflate(
                R.layout.comment_head_layout, null);
        timeView = (TextView) headerView.findViewById(R.id.tv_comment_time);
        descView = (TextView) headerView.findViewById(R.id.tv_comment_desc);
        priceView = (TextView) headerView.findViewById(R.id.tv_comment_price);
        freightView = (TextView) headerView.findViewById(R.id.tv_freight);


        commentList.addHeaderView(headerView);
        // Relies on order having been read by readIntentData, which is why onCreate calls that
        // first.
        timeView.setText("成交时间：" + order.getCreateTime());

        descView.setText(order.getSellerName());


        priceView.setText("¥" + (order.getOrderTotlePrice() + SafetyUitl.trydouble(order.getDeliverFee())));
        // A parsed freight of 0 shows the free-shipping label; otherwise the raw fee string is
        // shown.
        if (SafetyUitl.trydouble(order.getDeliverFee()) == 0) {
            freightView.setText("(包邮)");
        } else {
            freightView.setText("含运费¥" + order.getDeliverFee());
        }
        if (order != null) {
            // Order mode lists every remaining goods item; item mode lists only the goods at
            // position.
            if (mode == modeOrder) {
                adapter = new CommentAdapter(this, buildGoodsList());
            } else {
                ArrayList<GoodsListEntity> list = new ArrayList<GoodsListEntity>();
                list.add(order.getGoodsList().get(position));
                adapter = new CommentAdapter(this, list);
            }

            adapter.setListener(new CommentAdapter.OnCommentClickListener() {

                @Override
                public void onClick(final List<GoodsListEntity> list, int level,
                                    String comment, int position, boolean isAnony) {
                    // The progress dialog is shown only when isAnony is true; the handler
                    // dismisses it on every reply with what 0.
                    if (isAnony) {
                        DialogUitl.showDialog("发送评价请求，请稍等", CommentActivity.this);
                    }
                    // The handler later treats msg.arg2 as the index of the goods item to remove
                    // from the order, and -1 as a signal to close the screen.
                    SpecialUrlUtils.addCommentGoods(list.get(position).getOrderItemId(), level, comment, handler, 0, position);
                }
            });
            commentList.setAdapter(adapter);
        }
    }

    /**
     * desc：创建商品的lise集合
     *
     * @return ArrayList<GoodsListEntity>
     */
    private ArrayList<GoodsListEntity> buildGoodsList() {
        // Copies the list, so the adapter gets its own ArrayList holding the same goods objects.
        ArrayList<GoodsListEntity> list = new ArrayList<GoodsListEntity>();
        List<GoodsListEntity> goodsList = order.getGoodsList();

        for (int i = 0; i < goodsList.size(); i++) {
            list.add(goodsList.get(i));
        }
        return list;
    }

    /**
     * 初始化页面事件的方法
     */
    private void bindEvents() {
        backButton.setOnClickListener(this);
    }

    /**
     * 读取intent中传递过来的数据
     */
    private void readIntentData() {
        Intent intent = getIntent();
        order = (OrderList) intent.getSerializableExtra("orderList");

        // Removes goods whose isComment is not "0" or whose refund status is nonzero. After a
        // removal, i is set to -1, so the loop's i++ restarts the scan at 0. E.g. [open,
        // commented, open] loses index 1 and is rescanned as [open, open].
        for (int i = 0; i < order.getGoodsList().size(); i++) {
            GoodsListEntity goodsListEntity = order.getGoodsList().get(i);
            if (!"0".equals(goodsListEntity.getIsComment()) || goodsListEntity.getRefundStatus() != 0) {
                order.getGoodsList().remove(i);
                i = -1;
            }
        }

        // 获取type判断是评价还是追评
        type = intent.getIntExtra("Type", 1);
        // 获取position判断是正常流程还是OrderList先点击了商品列表之后的流程
        position = intent.getIntExtra("position", 999);

        // With exactly one goods item left, the screen switches to single-item mode on it whatever
        // position was passed.
        if (order.getGoodsList().size() == 1) {
            position = 0;
        }

        if (position != 999) {
            mode = modeItem;
        } else {
            mode = modeOrder;
        }
    }

    /**
     * 完成评价后关闭页面的方法
     */
    private void finishComment() {
        // Static flags that tell OrderListFragment to reload both tabs when it is shown again.
        OrderListFragment.refreshToBeShip = true;
        OrderListFragment.refreshCompleted = true;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_activity);
        readIntentData();
        initViews();
        bindEvents();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * For what 0, an arg1 of 1 means a network failure. Otherwise obj is the server reply: a
     * nonzero result code shows the server's message, and 0 means success. On success the screen
     * sets result 200 and either refreshes the list or finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    DialogUitl.dismissDialog();
                    if (msg.arg1 == 1) {
                        Toast.makeText(CommentActivity.this, "网络异常，请求数据失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    YDHData ydhData = (YDHData) msg.obj;
                    if (ydhData != null) {
                        if (ydhData.getResultCode() != 0) {
                            Toast.makeText(CommentActivity.this,
                                    ydhData.getMsg(), Toast.LENGTH_LONG).show();
                        } else {// 0
                            if (ydhData.getResultCode() == 0) {
                                Toast.makeText(CommentActivity.this, "评价成功", Toast.LENGTH_LONG).show();
                                setResult(200);
                                //判断模式是否为全订单
                                if (mode == modeOrder) {
                                    // An arg2 of -1 closes the screen at once; any other value is
                                    // the index of the goods just commented.
                                    if (msg.arg2 == -1) {
                                        finishComment();
                                    } else {
                                        // 移除已评价的商品并刷新数据
                                        order.getGoodsList().remove(msg.arg2);
                                        if (order.getGoodsList().size() > 0) {
                                            // Keeps the adapter in step with the shrunken goods
                                            // list; once it is empty the screen closes.
                                            adapter.setData(order.getGoodsList());
                                        } else {
                                            finishComment();
                                        }
                                    }
                                } else {
                                    //其他情况也回到OrderList界面
                                    finishComment();
                                }

                            } else {
                                //此处也回到OrderList界面
                                finishComment();
                            }
                        }
                    }
                default:
                    break;
            }
        }
    };
}
