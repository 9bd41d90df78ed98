/*
 * Collects a free-text problem description for one order item, submits it and reports the outcome.
 * onCreate sets the layout, then loadData reads the GoodsListEntity extra, and then setupViews
 * wires the commit, back and touch listeners to this activity. Tapping commit trims the text,
 * rejects empty input, disables the button and hands the order item id, the text and the handler
 * to RefundUitl.requestOrderWeileHelp. The handler re-enables the button and shows a network or
 * server message. On a zero result code it also sets the shared "RefreshDataMark" flag and closes
 * the page.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.entity.RefundUitl;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.RequestCode;

/** 用户提交微乐退货帮助页面*/
public class ReturnGood_WeiLe_Help extends SpecialFragmetActivity{
	private GoodsListEntity goodsEntity;
	
	private Button commitButton;
	private ImageButton backButton;
	
	private EditText problemContent;
	private LinearLayout touchLayout;
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The button is re-enabled before any branch runs, so every message restores it,
			// including codes that match neither branch.
			commitButton.setClickable(true);
			if(msg.what == RequestCode.getName("NetworkAnomaly")){
				Toast toast = Toast.makeText(ReturnGood_WeiLe_Help.this,"网络错误，请求失败", Toast.LENGTH_LONG);
				toast.show();
			}else if(msg.what == RequestCode.getName("RequestWeiLeHelpSuccess")){
				YDHData data = (YDHData)msg.obj;
				// Only a zero result code counts as success. Any other code shows the server's
				// message and leaves the page open so the user can submit again.
				if(data.getResultCode() == 0){
					Toast toast = Toast.makeText(ReturnGood_WeiLe_Help.this,"信息提交成功", Toast.LENGTH_LONG);
					toast.show();
					/**状态改变 自动调用刷新当前界面数据*/
					SharedPreferences preferences = getSharedPreferences("RefreshDataMark", Context.MODE_PRIVATE);
					Editor editor = preferences.edit();
					editor.putBoolean("RefreshDataMark", true);
					// commit() writes synchronously, so the true flag is stored before finish()
					// runs below.
					editor.commit();
					
					finish();
				}else{
					Toast toast = Toast.makeText(ReturnGood_WeiLe_Help.this,data.getMsg(), Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	};

	@Override
	protected void setupViews() {
		commitButton = (Button) findViewById(R.id.btn_commit_weile);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		
		problemContent = (EditText)findViewById(R.id.et_weile_problen_cotent);
		touchLayout = (LinearLayout)findViewById(R.id.ll_ontouch);
		
		touchLayout.setOnTouchListener(this);
		commitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Precondition: the launching intent carries a GoodsListEntity under this key, because the
		// commit path reads its order item id directly.
		goodsEntity = (GoodsListEntity) getIntent().getSerializableExtra("GoodsListEntity");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_commit_weile){
			// Trimming turns whitespace-only input such as "   " into an empty string, which the
			// isEmpty check then rejects.
			String content = problemContent.getText().toString().trim();
			
			LogUitl.SystemOut("et_weile_problen_cotent.getText().toString() "+problemContent.getText().toString()+"&&");
			LogUitl.SystemOut("et_weile_problen_cotent.getText().toString() "+content+"&&");
			
			if(TextUtils.isEmpty(content)){
				Toast toast = Toast.makeText(ReturnGood_WeiLe_Help.this,"请输入您遇到的问题", Toast.LENGTH_LONG);
				toast.show();
			}else{
				// Disabling the button blocks duplicate submissions while the request is pending;
				// the handler turns it back on for any reply.
				commitButton.setClickable(false);
				RefundUitl.requestOrderWeileHelp(goodsEntity.getOrderItemId(),content,handler);
			}
		}
		if(v.getId() == R.id.btn_back){
			finish();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before setupViews, because its findViewById calls need the
		// inflated layout.
		setContentView(R.layout.returngood_weilehelp);
		loadData();
		setupViews();
	}
}
