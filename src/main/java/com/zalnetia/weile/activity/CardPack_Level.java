/*
 * Shows the membership levels of one card and lets the user step through them. initView sends a
 * level-list request for the card id passed in the intent, and the handler gets the reply as
 * message 709 (a CardVipLevel, treated as success) or 710 (treated as failure). Taps on the
 * horizontal list and on the left and right arrows all move the shared currentPosition. Each move
 * then marks that index as selected in the adapter, redraws the labels through updateView and
 * refreshes the adapter. The adapter is created only when a non-empty list arrives, so browsing
 * works only after that.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.CardVipLevelAdapter;
import com.zalnetia.weile.entity.CardVipLevel;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.HorizontalListView;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;

/**
 * 卡包会员等级
 */
public class CardPack_Level extends BaseActivity implements OnClickListener
{
	private HorizontalListView horizontalListView;// 会员等级列表
	private ImageButton backButton;
	private ScrollView scrollAll;
	private TextView titleText;// 标题
	private TextView conditionTitleText;
	private TextView conditionText;
	private TextView privilegeTitleText;
	private TextView privilegeText;
	private TextView useAmountText;
	private TextView useTimesText;
	private RelativeLayout levelLayout;
	private ImageView leftImage, rightImage;
	private CardVipLevelAdapter levelAdapter;
	/**
	 * Replaced as a whole by the object carried in message 709. Every read of the level list goes
	 * through this field.
	 */
	private CardVipLevel cardVipLevel = new CardVipLevel();
	/**
	 * Index of the level shown. It is set by list taps and by the arrows. Its start value of 0
	 * makes the first level the one selected when the list arrives.
	 */
	private int currentPosition = 0;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_level);
		initView();
	}

	/**
	 * Redraws the labels for the level at currentPosition. It reads the list without a range
	 * check, so it is only called once a non-empty list has arrived. An empty use amount or use
	 * times leaves whatever those views already show; an empty condition or privilege clears
	 * its view.
	 */
	private void updateView()
	{
		titleText.setText("" + getIntent().getStringExtra("cardname"));
		if (!TextUtils.isEmpty(cardVipLevel.getUseAmount()))
			useAmountText.setText("消费金额:" + StringUtils.getAmout(cardVipLevel.getUseAmount()));
		if (!TextUtils.isEmpty(cardVipLevel.getUseTimes()))
		{
			useTimesText.setText("消费次数:" + cardVipLevel.getUseTimes());
		}
		conditionTitleText.setText(cardVipLevel.getVipLevelLists().get(currentPosition).getLevelName() + "获得条件");
		privilegeTitleText.setText(cardVipLevel.getVipLevelLists().get(currentPosition).getLevelName() + "特权");
		if (currentPosition == 0)
		{
			leftImage.setVisibility(View.GONE);
		}
		else
		{
			leftImage.setVisibility(View.VISIBLE);
		}
		if (currentPosition == cardVipLevel.getVipLevelLists().size() - 1)
		{
			rightImage.setVisibility(View.GONE);
		}
		else
		{
			rightImage.setVisibility(View.VISIBLE);
		}
		if (!TextUtils.isEmpty(cardVipLevel.getVipLevelLists().get(currentPosition).getCardWhere()))
		{
			conditionText.setText(cardVipLevel.getVipLevelLists().get(currentPosition).getCardWhere());
		}
		else
		{
			conditionText.setText("");
		}
		if (!TextUtils.isEmpty(cardVipLevel.getVipLevelLists().get(currentPosition).getCardDesc()))
		{
			privilegeText.setText(cardVipLevel.getVipLevelLists().get(currentPosition).getCardDesc());
		}
		else
		{
			privilegeText.setText("");
		}
	}

	private void initView()
	{
		horizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
		backButton = (ImageButton) findViewById(R.id.back_button);
		scrollAll = (ScrollView) findViewById(R.id.scroll_all);
		titleText = (TextView) findViewById(R.id.title_text);
		useAmountText = (TextView) findViewById(R.id.tv_useamount);
		useTimesText = (TextView) findViewById(R.id.tv_usetimes);
		levelLayout = (RelativeLayout) findViewById(R.id.rl_level);
		leftImage = (ImageView) findViewById(R.id.img_left);
		rightImage = (ImageView) findViewById(R.id.img_right);
		conditionTitleText = (TextView) findViewById(R.id.tv_conditiontitle);
		conditionText = (TextView) findViewById(R.id.tv_condition);
		privilegeTitleText = (TextView) findViewById(R.id.tv_privilegetitle);
		privilegeText = (TextView) findViewById(R.id.tv_privilege);
		loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
		// Shows the loading state before the request is sent. The handler closes it in both the
		// 709 and 710 branches.
		loadDataView.show();
		// Sizes the level area to the full screen width, with a height of two thirds of that
		// width. A 1080 px wide screen gives 1080 x 720.
		levelLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth(this), (int) (ScreenUtil
				.getScreenWidth(this) / 1.5)));
		levelLayout.setBackgroundResource(R.drawable.bg_hyk);
		/***************************************** 初始化数据 *****************************/
		String membercardId = getIntent().getStringExtra("membercardId");// 卡id
		// The reply comes back on handler, so every screen update from the request runs in
		// handleMessage and not here.
		CardPackRequestUtil.getMerchantCardLevelList(membercardId, handler);
		horizontalListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				((TextView) view.findViewById(R.id.tv_levelname)).setTextColor(getResources().getColor(
						R.color.yellow));
				// The selection and currentPosition are set before updateView, because updateView
				// reads the level at currentPosition. The adapter is refreshed after it.
				levelAdapter.setSelectedPosition(position);
				currentPosition = position;
				updateView();
				levelAdapter.notifyDataSetChanged();
			}
		});
		/****************************** 监听 ***********************************/
		backButton.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);
	}

	/**
	 * A field initializer runs before onCreate, so this handler already exists when initView
	 * passes it to the request. The no-argument constructor binds it to the thread that creates
	 * the activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 709:
				// On success the loading view is hidden and the scroll content is shown. This
				// happens before the list is checked, so the empty-list branch below has to
				// reverse it.
				closedLoadDataView(LoadResponse.Success);
				loadDataView.setVisibility(View.GONE);
				scrollAll.setVisibility(View.VISIBLE);
				if (msg.obj != null)
				{
					cardVipLevel = (CardVipLevel) msg.obj;
					// updateView indexes into the list without a range check, so it may run only
					// inside this non-empty branch.
					if (cardVipLevel != null && cardVipLevel.getVipLevelLists().size() != 0)
					{
						updateView();
						// A new adapter is built on each successful reply, and the saved
						// currentPosition is marked as selected.
						levelAdapter = new CardVipLevelAdapter(CardPack_Level.this, cardVipLevel);
						horizontalListView.setAdapter(levelAdapter);
						levelAdapter.setSelectedPosition(currentPosition);
						levelAdapter.notifyDataSetChanged();
					}
					else
					{
						// When the reply holds no levels, the loading view is shown again with its
						// no-data state and the content is hidden.
						loadDataView.setVisibility(View.VISIBLE);
						scrollAll.setVisibility(View.GONE);
						loadDataView.closed(LoadResponse.NoData);
					}
				}
				break;
			case 710:
				closedLoadDataView(LoadResponse.Fail);
				break;

			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back_button:
			finish();
			break;
		case R.id.img_left:
			// With an empty list this check fails, so nothing happens and the adapter, which is
			// still unset, is never touched.
			if (currentPosition >= 0 && currentPosition < cardVipLevel.getVipLevelLists().size())
			{

				// Position 0 stays at 0. The arrow is normally hidden there anyway, because
				// updateView hides it at the first level.
				if (currentPosition > 0)
					currentPosition--;
				if (currentPosition == 0)
				{
					leftImage.setVisibility(View.GONE);
				}
				else
				{
					leftImage.setVisibility(View.VISIBLE);
				}
				levelAdapter.setSelectedPosition(currentPosition);
				updateView();
				levelAdapter.notifyDataSetChanged();
				// The scroll is posted, so it runs after this click and the adapter refresh have
				// been handled. It moves 100 per level, so level 3 scrolls to 300.
				horizontalListView.post(new Runnable()
				{
					public void run()
					{
						horizontalListView.scrollTo(currentPosition * 100);
					}
				});
			}
			break;
		case R.id.img_right:
			// The upper bound is size - 1, so the last level cannot be passed. With 4 levels at
			// position 2, the index moves to 3 and the right arrow is hidden.
			if (currentPosition >= 0 && currentPosition < cardVipLevel.getVipLevelLists().size() - 1)
			{
				currentPosition++;
				if (currentPosition == cardVipLevel.getVipLevelLists().size() - 1)
				{
					rightImage.setVisibility(View.GONE);
				}
				else
				{
					rightImage.setVisibility(View.VISIBLE);
				}
				levelAdapter.setSelectedPosition(currentPosition);
				updateView();
				levelAdapter.notifyDataSetChanged();
				horizontalListView.post(new Runnable()
				{
					public void run()
					{
						horizontalListView.scrollTo(currentPosition * 100);
					}
				});
			}
			break;
		default:
			break;
		}
	}
}
