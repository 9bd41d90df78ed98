/*
 * Screen that shows one merchant complaint and lets the user cancel it. onCreate reads the
 * complaint id, state and type from the intent and requests the complaint; queryHandler turns the
 * JSON reply into a ComplaintsEntity and bindComplaint fills the progress texts, the submit button
 * and up to three image thumbnails. After binding, a delayed message on the same handler stretches
 * a progress image to match the measured text height. The submit button opens a confirm dialog
 * whose action sends the cancel request, and cancelHandler refreshes the order list or opens the
 * card-pack order screen, then finishes with result 200.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ComplaintsEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.fragment.BaseFragmentActivity;
import com.zalnetia.weile.fragment.OrderListFragment;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.RequestCode;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.UiAlertViewDialog;

import java.util.ArrayList;

/** 取消投诉
 */
public class CancelComplaints extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Contact and reason are shown with fixed prefixes added in bindComplaint.
	 */
	private TextView complaintsTime , complaintsContact , complaintsContent; //时间 , 手机号码 , 内容
	private TextView state1Text , state1Time , state1Number; //投诉状态1  正在受理中
	private TextView state2Text,  state2Time , state2Number; //投诉状态2  已取消投诉或已回复处理结果
	/**
	 * Thumbnail slots for the first three comma-separated image URLs.
	 */
	private ImageView img01 , img02 , img03; //投诉图片
	private LinearLayout imageContainer;
	private LoadDataView loadDataView;
	
	private Button submitButton; //提交 取消投诉
	/**
	 * Progress-line images; bindComplaint hides the later ones when fewer progress steps apply,
	 * and image 2 is stretched after layout.
	 */
	private ImageView complaintImage1,complaintImage2,complaintImage3,complaintImage4,complaintImage5;
	private LinearLayout layoutState1;//当前投诉进度
	private LinearLayout cancelComplaintsLayout; // 取消投诉按钮
	private ImageButton backButton;
	
	/**
	 * Taken from the intent's "complaintState" extra; together with the entity's own state it
	 * decides whether the submit button shows.
	 */
	private int complaintState; //投诉状态
	private String complaintId; //投诉id
	private ComplaintsEntity complaint; //投诉信息
	/**
	 * Filled by bindComplaint from the comma-split image string; imageFlipping does nothing while
	 * it is null.
	 */
	private String[] imageUrls;
	
	/**
	 * 获取TextView的高度
	 * @param textView
	 * @return
	 */
	private int getTextHeight(TextView textView) {
		// getLayout is null until the TextView has been laid out, so calls before layout return 0.
		Layout layout = textView.getLayout();
		if (layout == null) {
			System.out.println("layout == null");
			return 0;
		}
		// The top of the line after the last one is the bottom of the text, so this is the full
		// text height before padding.
		int textHeight = layout.getLineTop(textView.getLineCount());
		textHeight += (textView.getCompoundPaddingTop() + textView
				.getCompoundPaddingBottom());
		return textHeight;
	}
	
	//获取投诉id 调投诉接口
	private void loadComplaint()
	{
		Intent intent = getIntent();
		complaintId = intent.getStringExtra("complaintId");
		// The current field value, 0 at first, is the default when the extra is absent.
		complaintState = intent.getIntExtra("complaintState", complaintState);
		complaintType = intent.getIntExtra("complaintType", 0);
		
		// The reply comes back as a message on queryHandler.
		SpecialUrlUtils.GetMerchantComplaint(complaintId, queryHandler);
	}
	
	private void initViews()
	{
		layoutState1 = (LinearLayout)findViewById(R.id.complaints_ll_state1);
		imageContainer = (LinearLayout)findViewById(R.id.complaints_ll_img);
		loadDataView = (LoadDataView)findViewById(R.id.loadDataView);
		cancelComplaintsLayout = (LinearLayout)findViewById(R.id.cancel_complaints);
		img01 = (ImageView)findViewById(R.id.img_01);
		img02 = (ImageView)findViewById(R.id.img_02);
		img03 = (ImageView)findViewById(R.id.img_03);
		complaintsTime = (TextView)findViewById(R.id.complaints_time);
		complaintsContact = (TextView)findViewById(R.id.complaints_contet_iphone); 
		complaintsContent = (TextView)findViewById(R.id.complaints_contet);
		state1Text = (TextView)findViewById(R.id.complaints_state_1);
		state1Time = (TextView)findViewById(R.id.complaints_state_1_time);
		state1Number = (TextView)findViewById(R.id.complaints_state_1_number);
		state2Text = (TextView)findViewById(R.id.complaints_state_2);
		state2Time = (TextView)findViewById(R.id.complaints_state_2_time);
		state2Number = (TextView)findViewById(R.id.complaints_state_2_number);
		complaintImage1 = (ImageView)findViewById(R.id.complaints_01);
		complaintImage2 = (ImageView)findViewById(R.id.complaints_02);
		complaintImage3 = (ImageView)findViewById(R.id.complaints_03);
		complaintImage4 = (ImageView)findViewById(R.id.complaints_04);
		complaintImage5 = (ImageView)findViewById(R.id.complaints_05);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		submitButton = (Button)findViewById(R.id.complaints_submission_information);
		// Three equal squares across the width minus 85 dp of margins; with a 1080 px screen and
		// dip2px(85) returning 255 each side is (1080 - 255) / 3 = 275 px.
		int imageSize = (ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(85)) / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
		img01.setLayoutParams(params);
		img02.setLayoutParams(params);
		img03.setLayoutParams(params);
		// Placeholder image until the complaint's URLs load.
		img01.setImageResource(R.drawable.shopping_logo_application_1);
		img02.setImageResource(R.drawable.shopping_logo_application_1);
		img03.setImageResource(R.drawable.shopping_logo_application_1);
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		img01.setOnClickListener(this);
		img02.setOnClickListener(this);
		img03.setOnClickListener(this);
	}
	
	//取消投诉
	class CancelComplaintDialog extends UiAlertViewDialog 
	{
		/**
		 * Sends the cancel request for the current complaintId; its reply is handled by
		 * cancelHandler.
		 */
		@Override
		public void viewActionInit() 
		{
			SpecialUrlUtils.CancelMerchantComplaint(complaintId, cancelHandler);
		}
		public CancelComplaintDialog(Context context, String message,String title) 
		{
			super(context, message, title);
		}	
	}
	
	private void bindComplaint(){
		if (complaint != null)
		{
			complaintsTime.setText(complaint.getCreateTime());
			complaintsContact.setText("手机号码：" + complaint.getContact());
			complaintsContent.setText("投诉原因：" + complaint.getContent());
			// State 1 with isCancel 0 hides the whole progress block; a cancelled complaint shows
			// one "cancelled" step. State 2 shows "in progress", plus a second "cancelled" step if
			// cancelled. State 3 shows "in progress" and the finished reply with its time.
			switch(complaint.getState())
			{
			case 1:	
					if(complaint.getIsCancel() == 0)
					{
						layoutState1.setVisibility(View.GONE);
						cancelComplaintsLayout.setVisibility(View.GONE);
						complaintImage2.setVisibility(View.GONE);
						complaintImage3.setVisibility(View.GONE);
						complaintImage4.setVisibility(View.GONE);
						complaintImage5.setVisibility(View.GONE);
						
					}
					else
					{
						state1Number.setText("投诉编号：" + complaint.getComplaintNo());
						state1Text.setText("您已经取消投诉。");
						state1Time.setText(complaint.getCancelTime());
						cancelComplaintsLayout.setVisibility(View.GONE);
						complaintImage4.setVisibility(View.GONE);
						complaintImage5.setVisibility(View.GONE);
					}
					break;
			case 2:
					if(complaint.getIsCancel() == 0)
					{
						state1Number.setText("投诉编号：" + complaint.getComplaintNo());
						state1Text.setText("您的投诉正在受理中......");
						state1Time.setText(complaint.getDealTime());
						cancelComplaintsLayout.setVisibility(View.GONE);
						complaintImage4.setVisibility(View.GONE);
						complaintImage5.setVisibility(View.GONE);
					}
					else
					{
						state1Number.setText("投诉编号：" + complaint.getComplaintNo());
						state1Text.setText("您的投诉正在受理中......");
						state1Time.setText(complaint.getDealTime());
						state2Number.setText("投诉编号：" + complaint.getComplaintNo());
						state2Text.setText("您已经取消投诉。");
						state2Time.setText(complaint.getCancelTime());
					}
					break;
			case 3:	
					state1Number.setText("投诉编号：" + complaint.getComplaintNo());
					state1Text.setText("您的投诉正在受理中......");
					state1Time.setText(complaint.getDealTime());
					state2Text.setText("您的投诉已经受理完成,受理结果:" + complaint.getDealReply());
					state2Number.setText("投诉编号：" + complaint.getComplaintNo());
					state2Time.setText(complaint.getFinishTime());
					break;
			}
			// The button hides when the intent state is 3, or 2 with a cancelled complaint; the
			// check below also hides it whenever the entity state is 3, whatever the intent said.
			if(complaintState == 3 || (complaintState == 2 && complaint.getIsCancel() != 0))
			{
				submitButton.setVisibility(View.GONE);
			}
			else
			{
				submitButton.setVisibility(View.VISIBLE);
			}
			
			if(complaint.getState() == 3)
			{
				submitButton.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(complaint.getImageUrl()))
			{
				//“,”分割图片链接
				imageUrls = complaint.getImageUrl().split(",");
				img01.setImageResource(R.drawable.shopping_logo_application_1);
				img02.setImageResource(R.drawable.shopping_logo_application_1);
				img03.setImageResource(R.drawable.shopping_logo_application_1);
				img01.setVisibility(View.VISIBLE);
				img02.setVisibility(View.VISIBLE);
				img03.setVisibility(View.VISIBLE);
				
				// A string such as "," splits to no elements, which hides the container (case 0).
				// With more than three URLs no case matches, so all three slots stay visible with
				// the placeholder.
				switch (imageUrls.length) {
				case 0:
					imageContainer.setVisibility(View.GONE);
					img01.setVisibility(View.GONE);
					img02.setVisibility(View.GONE);
					img03.setVisibility(View.GONE);
					break;
				case 1:
					//加载异步图片
					ImageLoaderHelper.displayImageWithPlaceholder(imageUrls[0],img01, R.drawable.shopping_logo_application_1);
					img02.setVisibility(View.GONE);
					img03.setVisibility(View.GONE);
					break;
				case 2 :
					ImageLoaderHelper.displayImageWithPlaceholder(imageUrls[0],img01, R.drawable.shopping_logo_application_1);
					ImageLoaderHelper.displayImageWithPlaceholder(imageUrls[1],img02, R.drawable.shopping_logo_application_1);
					img03.setVisibility(View.GONE);
					break;
				case 3:
					ImageLoaderHelper.displayImageWithPlaceholder(imageUrls[0],img01, R.drawable.shopping_logo_application_1);
					ImageLoaderHelper.displayImageWithPlaceholder(imageUrls[1],img02, R.drawable.shopping_logo_application_1);
					ImageLoaderHelper.displayImageWithPlaceholder(imageUrls[2],img03, R.drawable.shopping_logo_application_1);
					break;
				}
			}else
			{
				imageContainer.setVisibility(View.GONE);
			}
			// Integer.MAX_VALUE marks the re-measure pass; the 200 ms delay gives the texts just
			// bound time to lay out so getTextHeight can measure them.
			Message msg = queryHandler.obtainMessage();
			msg.what = Integer.MAX_VALUE;
			queryHandler.sendMessageDelayed(msg, 200);
		}
	}
	
	private Handler queryHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Tested before the request codes, so a message with this what is always treated as
			// the layout pass.
			if(msg.what == Integer.MAX_VALUE)
			{
				// Grows image 2 by the text height difference minus 22 px; e.g. 120 px of text
				// against 40 px of number adds 58 px, and a negative result leaves the height
				// unchanged.
				int height = getTextHeight(state2Text) - getTextHeight(state2Number) - 22;
				if(height >= 0)
				{
					ViewGroup.LayoutParams layoutParams = complaintImage2.getLayoutParams();
					layoutParams.height += height;
					complaintImage2.setLayoutParams(layoutParams);
				}
			}
			else
			{
				DialogUitl.dismissDialog();
				if(msg.what == RequestCode.getName("NetworkAnomaly"))
				{
					loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
					Toast.makeText(CancelComplaints.this, "网络错误，请求失败", Toast.LENGTH_LONG).show();
				}
				else if(msg.what == RequestCode.getName("RequestSuccess"))
				{
					YDHData ydhData = (YDHData)msg.obj;
					// Result code 0 means success; any other code shows the server's message and
					// marks the load as failed.
					if(ydhData.getResultCode() == 0)
					{
						try
						{
							if(TextUtils.isEmpty(ydhData.getData()))
							{
								loadDataView.closed(LoadDataView.LoadResponse.Fail);
							}
							else
							{
								loadDataView.closed(LoadDataView.LoadResponse.Success);
								// A parse failure lands in the catch, which shows failure and
								// leaves complaint null.
								complaint = MyGsonUitl.fromJson(ydhData.getData(), ComplaintsEntity.class);
								bindComplaint();
							}
							LogUitl.SystemOut(new Gson().toJson(complaint));
						}catch (Exception e) {
							e.printStackTrace();
							loadDataView.closed(LoadDataView.LoadResponse.Fail);
							complaint = null;
						}
					}
					else
					{
						loadDataView.closed(LoadDataView.LoadResponse.Fail);
						Toast.makeText(CancelComplaints.this, ydhData.getMsg(), Toast.LENGTH_LONG).show();
					}
					LogUitl.SystemOut(new Gson().toJson(ydhData));
				}
			}
		};
	};
	
	private Handler cancelHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs for every reply, so the button is clickable again and the dialog dismissed
			// whether or not the cancel worked.
			submitButton.setClickable(true);
			DialogUitl.dismissDialog();
			if(msg.what == RequestCode.getName("NetworkAnomaly"))
				Toast.makeText(CancelComplaints.this, "网络错误，请求失败", Toast.LENGTH_LONG).show();
			else if(msg.what == RequestCode.getName("RequestSuccess"))
			{
				YDHData ydhData = (YDHData)msg.obj;
				if(ydhData.getResultCode() == 0)
				{
					try
					{
						Toast.makeText(CancelComplaints.this, "取消投诉成功", Toast.LENGTH_LONG).show();
					}catch (Exception e) {
						
					}
					// 更新订单列表刷新数据
					if(complaintType == 1){
						OrderListFragment.refreshAll = true;
						OrderListFragment.refreshCompleted = true;
						LogUitl.SystemOut("complaintType  取消投诉");
					}else if(complaintType == 2){
						Intent intent = new Intent();
						intent.setClass(CancelComplaints.this,CardPack_Order.class);
						intent.putExtra("state",5);
						CancelComplaints.this.startActivity(intent);
					}
					// Result code 200 tells the caller that the complaint was cancelled.
					CancelComplaints.this.setResult(200);
					CancelComplaints.this.finish();
				}
				else
				{
					Toast.makeText(CancelComplaints.this, ydhData.getMsg(), Toast.LENGTH_LONG).show();
				}
				LogUitl.SystemOut(new Gson().toJson(ydhData));
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img_01:
			imageFlipping(1);
			break;
		case R.id.img_02:
			imageFlipping(2);
			break;
		case R.id.img_03:
			// img_03 passes 0, which imageFlipping maps to 3, so the three thumbnails open
			// positions 0, 1 and 2.
			imageFlipping(0);
			break;
		case R.id.complaints_submission_information:
			//取消投诉
			new CancelComplaintDialog(CancelComplaints.this, "您确认要取消投诉吗？取消后不能再申请投诉。", null);
			break;
		}
	}
	
	/**
	 * Read from the intent's "complaintType" extra; 0 when absent.
	 */
	private int complaintType = 0;
	private int spareFlag = 0;
	//查看图片
	private void imageFlipping(int num)
	{
		if(imageUrls != null)
		{
			ArrayList<String> urls = new ArrayList<String>();
			// Sends all split URLs, not only the three shown, so the browser can page through
			// every image.
			for(int i = 0; i < imageUrls.length; i++)
				urls.add(imageUrls[i]);
			Intent intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("images", urls);
			num = num == 0 ? 3 : num;
			// The 1-based slot becomes a 0-based index, e.g. num 2 gives position 1.
			intent.putExtra("position", num - 1);
			intent.putExtra("image_type", "image_query");// 查询图片类型
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_complaints);
		// Reads the intent and sends the request; initViews then binds the views, since the reply
		// arrives on queryHandler later.
		loadComplaint();
		initViews();
	}
}
