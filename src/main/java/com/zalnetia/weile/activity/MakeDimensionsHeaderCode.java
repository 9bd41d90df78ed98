package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.popupwindow.QrCodeMenuPopup;
import com.zalnetia.weile.utils.Base64;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ActionSheet;

public class MakeDimensionsHeaderCode extends BaseActivity implements View.OnClickListener{
	private ImageButton backButton;
	private ImageView qrImageView;
	private ImageView avatarView;
	private TextView inviteCodeText;
	private ImageButton menuButton;
	private Button addressBookButton;
	private FrameLayout captureLayout;
	
	private QrCodeMenuPopup sharePopup;
	private PopupWindow copyPopup;
	private Bitmap qrBitmap;
	private String inviteUrl;
	private final String regUrlPrefix = "http://invite.example/app/webapp/reg.html?phone=";
	
	class InviteCodeSheet extends ActionSheet{

		@Override
		public void fristMethod() {
			//复制到剪切板
			TelephoneUtil.copy(inviteUrl, MakeDimensionsHeaderCode.this);
			Toast.makeText(MakeDimensionsHeaderCode.this, "复制成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void cancelMethod() {
			
		}

		@Override
		public void lastMethod() {
			//保存二维码图片
			if (qrBitmap != null) {
				// Saves a capture of the whole frame layout, not qrBitmap itself; qrBitmap only
				// gates the save. An empty path means saving failed.
				Bitmap bitmap = captureViewBitmap(captureLayout);
				String pathName = ImageUtil.saveMyBitmap(bitmap, "dimensionsimg.png");
				if (!pathName.equals("")) {
					Toast.makeText(MakeDimensionsHeaderCode.this, "保存于" + pathName, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MakeDimensionsHeaderCode.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}
	
	private void bindViews(){
		captureLayout = (FrameLayout) findViewById(R.id.fl_core_img);
		backButton = (ImageButton)findViewById(R.id.btn_back);
		qrImageView = (ImageView) findViewById(R.id.iv_twodimensioncode);
		avatarView = (ImageView)findViewById(R.id.iv_userheader);
		inviteCodeText = (TextView) findViewById(R.id.tv_inviteCode);
		menuButton = (ImageButton)findViewById(R.id.btn_menu);
		addressBookButton = (Button)findViewById(R.id.btn_addressbook);
		
		backButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		addressBookButton.setOnClickListener(this);
		
		inviteCodeText.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showCopyPopup();
				return true;
			}
		});
		
		qrImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				InviteCodeSheet sheet = new InviteCodeSheet();
				sheet.showSheet(MakeDimensionsHeaderCode.this, new String[] { "复制我的邀请链接", "保存二维码到手机", "取消"});
				return false;
			}
		});
	}
	
	private void refreshInviteData(){
		// The link carries memberId Base64-encoded from its bytes in the platform default charset.
		inviteUrl = regUrlPrefix
				+ Base64.encode(UserInfoManager.getUserInfo().memberId.getBytes());
		int width = ScreenUtil.getScreenWidth(this);
		// The QR code is a square two thirds of the screen width: width 1080 gives (1080/3)*2 =
		// 720 px.
		int qrImgWith = (width / 3) * 2;
		qrBitmap = ImageUtil.createTwoDimensionCodeImage(inviteUrl,qrImgWith,qrImgWith);
		if(qrBitmap != null){
			qrImageView.setImageBitmap(qrBitmap);
		}
		
		int placeHolderRes= R.drawable.default_avatar_small;
		// Any non-zero user_sex uses the female placeholder.
		if(UserInfoManager.getUserInfo().user_sex != 0){
			placeHolderRes = R.drawable.default_female_small;
		}
		// With no avatar URL the image view keeps its layout default and no placeholder is set.
		if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().user_image_mid_url)&&
				UserInfoManager.getUserInfo().user_image_mid_url!=null){
			ImageLoaderHelper.displayStyledImage(UserInfoManager.getUserInfo().user_image_mid_url,
					avatarView,placeHolderRes,ImageLoaderHelper.DisplayStyle.CircleBitmap);
		}
		inviteCodeText.setText("我的邀请码 : "+UserInfoManager.getUserInfo().memberId);
	}
	
	/**
	 * Measures with no size limits, then returns the view's own drawing cache rather than a copy.
	 */
	public static Bitmap captureViewBitmap(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		// Measure the view
		view.measure(w, h);

		view.buildDrawingCache();

		return view.getDrawingCache();
	}
	
	private void showCopyPopup() {
		final int[] location = new int[2];
		inviteCodeText.getLocationOnScreen(location);
		int width = ScreenUtil.dip2px(60);
		int height = ScreenUtil.dip2px(30);
		// Built once; only its position is recomputed on each show.
		if(copyPopup==null){
			TextView view = new TextView(this);
			view.setText("复制");
			view.setTextColor(Color.WHITE);
			view.setTextSize(8);
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setPadding(0, 5, 0, 0);
			view.setBackgroundResource(R.drawable.copy_pop_bg);
			copyPopup = new PopupWindow(view,width,height,true);
			// A background drawable is needed for outside touches to dismiss the popup.
			copyPopup.setBackgroundDrawable(new BitmapDrawable());
			copyPopup.setOutsideTouchable(true);
			view.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View arg0) {
					// copy 到剪切板
					if(!TextUtils.isEmpty(UserInfoManager.getUserInfo().memberId)){
						TelephoneUtil.copy(UserInfoManager.getUserInfo().memberId, MakeDimensionsHeaderCode.this);
						MyToast.showToast(MakeDimensionsHeaderCode.this, "邀请码成功复制到粘贴板");
					}else{
						MyToast.showToast(MakeDimensionsHeaderCode.this, "复制失败");
					}
					copyPopup.dismiss();
				}
			});
			
		}
		// Centres the popup on the right edge of the invite text, 10 px above it. E.g. text at x
		// 100, width 400, popup width 180 px: x = 100 + 400 - 90 = 410.
		copyPopup.showAtLocation(inviteCodeText, Gravity.NO_GRAVITY, location[0]+inviteCodeText.getWidth()-width/2,
				location[1]-height-10);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			 break;
		case R.id.btn_menu:
			// Built once with the link and bitmap made in onCreate; refreshInviteData runs only
			// there, so they stay current.
			if(sharePopup == null){
				sharePopup = new QrCodeMenuPopup(this,inviteUrl,qrBitmap);
			}

			sharePopup.showAtAnchor(findViewById(R.id.main));
			break;
		case R.id.btn_addressbook:
			Intent i = new Intent(ctx,AddressBookActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.make_dimensions_header_code);
		
		// The views must be bound before refreshInviteData writes to them.
		bindViews();
		
		refreshInviteData();
	}

	

}
