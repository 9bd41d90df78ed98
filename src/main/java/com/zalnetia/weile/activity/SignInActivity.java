/*
 * Shows a month calendar in an endlessly paging ViewPager, where page baseIndex is the current
 * month and each page step is one month. The user can sign in for today or, while chances remain,
 * pay to sign in for another day. Tapping a cell starts a SignInUtil request that replies to
 * signHandler: codes 601 to 604 report sign-in and make-up results, and 701 delivers one month's
 * record. Records are cached in signResults by pager position, pushed into that month's view and
 * its neighbours, and replayed from the cache whenever notifyDataSetChanged rebuilds the pages.
 */
package com.zalnetia.weile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.swipe.SwipeViewPage;
import com.zalnetia.weile.entity.SignInResult;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SignInUtil;
import com.zalnetia.weile.utils.common.NoticeTool;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.calender.CalendarCellView;
import com.zalnetia.weile.view.calender.MonthCellDescriptor;
import com.zalnetia.weile.view.calender.MonthView;
import com.zalnetia.weile.view.calender.MonthViewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SignInActivity extends BaseActivity implements View.OnClickListener{
	
	// 签到
	private ImageButton backButton;
	private TextView ideaText, hintText;
	private ProgressDialog progressDialog;
	/**
	 * Month records keyed by pager position, not by month. Filled by 701 and edited after each
	 * successful sign-in or make-up.
	 */
	private HashMap<Integer, SignInResult> signResults;
	
	// 补签
	private SwipeViewPage viewPager;
	private PagerAdapter calendarAdapter;
	private RelativeLayout omissionLayout;
	/**
	 * Make-up price shown in the confirm dialog; while it is null the dialog omits the price.
	 */
	private String signFillAccount;
	/**
	 * Page 1000 is the current month, so pages 0 to 999 are earlier months. residueCount starts at
	 * 3 and is replaced by each received record's signNum.
	 */
	private int baseIndex=1000, residueCount=3;
	/**
	 * The cell tapped last. Replies 601 and 603 mark this cell and read its value, so they act on
	 * whichever cell was tapped most recently.
	 */
	private CalendarCellView selectedCell;
	
	private MonthView createMonthView(int position,ViewGroup container){
		// Offset in months from today: position 998 gives two months back, and 1001 gives next
		// month.
		final int p = position - baseIndex;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, p);
		boolean disable=false;
		// True for the current and earlier months; the same flag later hides the residue text.
		if (MonthViewUtil.isCurrentMonth(calendar) || MonthViewUtil.isOldMonth(calendar)) {
			disable = true;
		}
		MonthView monthView = MonthViewUtil.createMonthView(this, container, calendar,disable,new MonthView.Listener() {
			@Override
			public void handleClick(final CalendarCellView cellView) {
				// Disabled at once so repeated taps are blocked while a request or dialog is
				// pending. The confirm, cancel and no-descriptor paths enable it again.
				cellView.setEnabled(false);
				MonthCellDescriptor cellDescriptor = (MonthCellDescriptor) cellView.getTag();
				if (cellDescriptor != null) {
					selectedCell=cellView;
					// 点击格子触发
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Request date in yyyy-MM-dd form, captured by the dialog callback below.
					final String date = sdf.format(cellDescriptor.getDate());
					if(cellDescriptor.isToday()){
						if(progressDialog!=null && !progressDialog.isShowing()){
							// runOnUiThread runs the block at once when already on the UI thread,
							// and otherwise posts it.
							SignInActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.setMessage("正在签到 , 请稍后...");
									progressDialog.show();
								}
							}); 
						}
						SignInUtil.requestMemberSign(date, signHandler , cellView);
					} else {
						ConfirmationDialog dialog = new ConfirmationDialog(SignInActivity.this);
						// With chances left, a two-button dialog asks for confirmation and
						// includes the price when signFillAccount is known. With none left, a
						// one-button dialog only reports that.
						if(residueCount > 0){
							dialog.setType(ConfirmationDialog.ConfirmationType.TwoButton);
							sdf = new SimpleDateFormat("MM月dd号"); 
							if(signFillAccount != null){
								dialog.setContentText("你确定要补签" + sdf.format(cellDescriptor.getDate()) + " ? 需扣除微乐账户 " + 
										signFillAccount + " 元");
							} else {
								dialog.setContentText("你确定要补签" + sdf.format(cellDescriptor.getDate()) + " ?");
							}
							dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
								@Override
								public void onConfirmationClick() {
									cellView.setEnabled(true);
									if(progressDialog!=null && !progressDialog.isShowing()){
										SignInActivity.this.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												progressDialog.setMessage("正在签到 , 请稍后...");
												progressDialog.show();
											}
										}); 
									}
									SignInUtil.requestMemberSignFill(date, signHandler , cellView);
								}
								@Override
								public void onCanelClick() {
									cellView.setEnabled(true);
								}
							});
							dialog.show();
						} else {
							dialog.setType(ConfirmationDialog.ConfirmationType.Simple);
							dialog.setContentText("很遗憾, 您没有补签机会了 !");
							dialog.show();
						}
					}
					
				} else {
					cellView.setEnabled(true);
				}
			}

			@Override
			public void frontMonthClick() {
				int i=viewPager.getCurrentItem();
				// Stops at item 0 with a toast. nextMonthClick has no upper check, because the
				// page count is Integer.MAX_VALUE.
				if(i-1<0){
					Toast.makeText(SignInActivity.this, "最后一页", Toast.LENGTH_SHORT).show();
				}else{
					viewPager.setCurrentItem(i-1);
				}
			}

			@Override
			public void nextMonthClick() {
				int i=viewPager.getCurrentItem();
				viewPager.setCurrentItem(i+1);
			}
		});
		monthView.setResidueTextGone(disable);
		return monthView;
	}
	
	
	private void initViews(){
		signResults = new HashMap<Integer, SignInResult>();
		progressDialog = new ProgressDialog(this);
		// 签到
		backButton = (ImageButton) this.findViewById(R.id.back_button);
		hintText = (TextView) this.findViewById(R.id.tv_hint);
		ideaText = (TextView) this.findViewById(R.id.tv_mine_idea);
		
		viewPager =(SwipeViewPage)this.findViewById(R.id.viewpager);
		omissionLayout = (RelativeLayout) this.findViewById(R.id.rl_omission_layout);
		// Height is the screen width plus 60dp. setMargins takes pixels, so the top margin of 20
		// is not scaled.
		RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,ScreenUtil.getScreenWidth(this)+ScreenUtil.dip2px(this, 60));
		p.setMargins(0, 20, 0, 0);
		p.addRule(RelativeLayout.BELOW, R.id.tv_hint);
		viewPager.setLayoutParams(p);
		viewPager.setPageMargin(10);
		calendarAdapter=new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			
			@Override
			public int getCount() {
				// Effectively unbounded forward, while starting at baseIndex leaves 1000 months
				// backward.
				return Integer.MAX_VALUE;
			}
			
			@Override
			public int getItemPosition(Object object) {
				// Makes notifyDataSetChanged destroy and recreate every live page, so each rebuilt
				// page runs instantiateItem again and reloads its data from signResults.
				return POSITION_NONE;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final int p = position - baseIndex;
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MONTH, p);
				MonthView monthView=createMonthView(position,container);
				container.addView(monthView);
				// The page id equals its position; onPageSelected and signHandler locate a month's
				// view with findViewById on that id.
				monthView.setId(position);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// For the current and earlier months, this page and the previous one each get a
				// record. An uncached record is requested from the server, and a cached one is
				// replayed as a 701 message. Future months fetch nothing.
				String date = sdf.format(calendar.getTime());
				// 当前月和以前月请求签到记录,后面的不用请求
				if (!MonthViewUtil.isFutureMonth(calendar)) {
					//当前月
					if(signResults.get(position)==null){
						SignInUtil.requestMemberSignList(position, date, signHandler);
					}else{
						Message msg=new Message();
						msg.what=701;
						msg.obj=signResults.get(position);
						msg.arg1=position;
						signHandler.sendMessage(msg);
					}
					//前一个月
					if(signResults.get(position-1)==null){
						// Moves the same calendar back one month so the request is dated for the
						// previous page.
						calendar.add(Calendar.MONTH,-1);
						date = sdf.format(calendar.getTime());
						SignInUtil.requestMemberSignList(position-1, date, signHandler);
					}else{
						Message msg=new Message();
						msg.what=701;
						msg.obj=signResults.get(position-1);
						msg.arg1=position-1;
						signHandler.sendMessage(msg);
					}
				}
				
				return monthView;
			}
		};
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Found by the id set in instantiateItem; null when that page view is not
				// attached.
				MonthView monthView=(MonthView) viewPager.findViewById(position);
				if(monthView!=null){
					monthView.setButtonClickable();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		viewPager.setAdapter(calendarAdapter);
		viewPager.setCurrentItem(baseIndex);
		
		// 签到
		backButton.setOnClickListener(this);
		ideaText.setOnClickListener(this);
		// 补签
		omissionLayout.setOnClickListener(this);
	}
	
	
	/**
	 * Built with the default constructor while the activity is constructed, so messages are
	 * handled on the main thread's looper.
	 */
	private Handler signHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the user has left has no screen to show its dialog on.
			if (isFinishing()) {
				return;
			}
			ConfirmationDialog dialog = new  ConfirmationDialog(SignInActivity.this);
			// Any other result ends the pending request, so the progress dialog is closed before
			// the message is handled.
			if(progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 601: //签到
				// Broadcast on every 601 reply, before success is checked.
				sendBroadcast(new Intent("signIn_Today"));
				SignInResult result = (SignInResult) msg.obj;
				if(result.isSuccess()){
					//签到成功
					if(result.getView() != null){
						selectedCell.setSignin(true);
						// Type 1 edits the sign field of the current page's cached record and
						// copies the streak into all cached records. notifyDataSetChanged then
						// rebuilds the pages from that cache.
						updateSignData(1, viewPager.getCurrentItem(), ((MonthCellDescriptor)selectedCell.getTag()).getValue(), result.getSignDay());
						calendarAdapter.notifyDataSetChanged();
					}
					dialog.setType(ConfirmationDialog.ConfirmationType.Simple);
					dialog.setContentText("恭喜您今日获得" + result.getAddExp() + "经验值和" + result.getAddScore() + "个积分,\n总积分为" + result.getTotalScore());
					dialog.show();
					hintText.setText("您已连续签到 " + result.getSignDay() + " 天 , 查查看有没有漏签的 ~");
					NoticeTool.clearSignInNotice();
				}else {
					MyToast.showToast(SignInActivity.this, result.getMsg());
				}
				break;
			case 602:
				SignInResult fail = (SignInResult) msg.obj;
				if(fail != null){
					dialog.setType(ConfirmationDialog.ConfirmationType.Simple);
					if(fail != null && !TextUtils.isEmpty(fail.getMsg())){
						dialog.setContentText(fail.getMsg() + "");
					} else {
						dialog.setContentText("很遗憾 , 签到失败了 ！");
					}
					dialog.show();
				}
				break;
				
			case 603: //补签
				// Decremented before the null check, so any 603 reply uses up one chance and
				// updates the current page's count.
				residueCount--;
				((MonthView)viewPager.findViewById(viewPager.getCurrentItem())).setResidueCount(residueCount);
				SignInResult fillResult = (SignInResult) msg.obj;
				if(fillResult != null){
					//补签成功
					if(fillResult.getView() != null){
						selectedCell.setSignin(true);
						updateSignData(2, viewPager.getCurrentItem(), ((MonthCellDescriptor)selectedCell.getTag()).getValue(), fillResult.getSignDay());
						calendarAdapter.notifyDataSetChanged();
					}
					dialog.setType(ConfirmationDialog.ConfirmationType.Simple);
					dialog.setContentText("补签成功");
					dialog.show();
					hintText.setText("您已连续签到 " + fillResult.getSignDay() + " 天 , 查查看有没有漏签的 ~");
					// The reply's price replaces the stored one. It is copied, together with the
					// new count, into every cached record so rebuilt pages show the same values.
					signFillAccount = fillResult.getSignFillAccount();
					updateResidueAndAccount(residueCount, signFillAccount);
				}
				break;
			case 604:
				SignInResult fillFail = (SignInResult) msg.obj;
				if(fillFail != null){
					dialog.setType(ConfirmationDialog.ConfirmationType.Simple);
					if(fillFail != null && !TextUtils.isEmpty(fillFail.getMsg())){
						dialog.setContentText(fillFail.getMsg() + "");
					} else {
						dialog.setContentText("很遗憾 , 补签失败了 ！");
					}
					dialog.show();
				}
				break;
			case 701:
				SignInResult signInResult = (SignInResult) msg.obj;
				if (signInResult != null) {
					// The server's count replaces the local one on every record received.
					residueCount=signInResult.getSignNum();
					int pos=msg.arg1;
					int posI=pos-baseIndex;
					Calendar calendar = Calendar.getInstance();
					if(posI!=0){
						calendar.add(Calendar.MONTH, posI);
					}
					// posI is the month offset again; for position 999 the calendar is one month
					// back.
					HashMap<Integer, Boolean> signData = SignInUtil.decryptSignData(signInResult.getSign() , signInResult.getSignFill() , calendar);
					signResults.put(pos, signInResult);
					hintText.setText("您已连续签到 " + signInResult.getSignDay() + " 天 , 查查看有没有漏签的 ~");
					MonthView monthView=(MonthView) viewPager.findViewById(pos);
					if (monthView != null) {
						monthView.setResidueCount(signInResult.getSignNum());
						monthView.setSignData(signData);
						// Flag 0 carries the previous month's data and flag 1 the next month's,
						// relative to the view that receives it. This page gets its neighbours'
						// cached data, and pages pos-1 and pos+1 get this page's data with the
						// flags swapped. For pos 1000, page 999 receives it with flag 1 and page
						// 1001 with flag 0.
						SignInResult lastResult=signResults.get(pos-1);
						if(lastResult != null){
							Calendar lastCalendar = Calendar.getInstance();
							lastCalendar.add(Calendar.MONTH, posI - 1);
							HashMap<Integer, Boolean> lastSignData = SignInUtil.decryptSignData(lastResult.getSign() , lastResult.getSignFill() , lastCalendar);
							monthView.setOtherMonthSignData(lastSignData,0);
						}
						SignInResult nextResult=signResults.get(pos+1);
						if(nextResult != null){
							Calendar nextCalendar = Calendar.getInstance();
							nextCalendar.add(Calendar.MONTH, posI + 1);
							HashMap<Integer, Boolean> nextSignData = SignInUtil.decryptSignData(nextResult.getSign() , nextResult.getSignFill() , nextCalendar);
							monthView.setOtherMonthSignData(nextSignData,1);
						}
						MonthView monthLast=(MonthView) viewPager.findViewById(pos-1);
						if (monthLast != null) {
							monthLast.setOtherMonthSignData(signData, 1);
						}
						MonthView monthNext=(MonthView) viewPager.findViewById(pos+1);
						if (monthNext != null) {
							monthNext.setOtherMonthSignData(signData, 0);
						}
					}
					signFillAccount=signInResult.getSignFillAccount();
				}
				
				break;
			default:
				break;
			}
		};
	};
	
	/***
	 * 重写单张视图的签到数据
	 * @param type 1 代表 签到修改, 2 代表 补签修改
	 * @param index 重写的View标识
	 * @param res 当前日期
	 * @param signDay 签到天数
	 */
	private void updateSignData(int type , int index , int res , int signDay){
		// sign and signFill are stored as decimal strings. Each is parsed, changed by SignInUtil
		// for the day res and stored back; a non-numeric value throws NumberFormatException. If
		// index has no record, the edit is skipped but the streak loop still runs.
		SignInResult data = signResults.get(index);
		if(data != null){
			if(type == 1){
				data.setSign( "" + SignInUtil.changeSignInOrSignFillData(Integer.parseInt(data.getSign()), res));
			}else if(type == 2){
				data.setSignFill("" + SignInUtil.changeSignInOrSignFillData(Integer.parseInt(data.getSignFill()), res));
			}
			signResults.put(index, data);
		}
		for(Map.Entry<Integer,SignInResult> entry : signResults.entrySet()){
			SignInResult result = entry.getValue();
			// The streak is a single value for the user, so every cached month gets signDay.
			result.setSignDay(signDay);  //重写补签和签到的连续天数字段
			signResults.put(entry.getKey(), result);
		}
	}
	private void updateResidueAndAccount(int residueCount,String signFillAccount){
		for(Map.Entry<Integer,SignInResult> entry : signResults.entrySet()){
			SignInResult result = entry.getValue();
			// Rebuilt pages read these values back through the 701 replays in instantiateItem.
			result.setSignNum(residueCount);
			result.setSignFillAccount(signFillAccount);
			signResults.put(entry.getKey(), result);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==901&&data!=null){
			data.getIntExtra("year", 0);
			data.getIntExtra("month", 0);

			// A 901 result returns the pager to baseIndex, the current month's page.
			viewPager.setCurrentItem(baseIndex);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.tv_mine_idea:
			Intent intent = new Intent(SignInActivity.this, SafeGuardInfoActivity.class);
			intent.putExtra("title", 2);
			startActivity(intent);
			break;
		case R.id.rl_omission_layout:
			Intent omissionIntent = new  Intent(SignInActivity.this , SignIn_OmissionActivity.class);
			// The omission screen's result code 901 is what onActivityResult reacts to.
			startActivityForResult(omissionIntent, 901);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		setSwipeBackEnable(false);
		initViews();
	}
}
