/*
 * Edits either the user's nickname or a contact's remark name, chosen by the "windowType" extra (0
 * or missing for nickname, 1 for remark), and returns the text to the caller. onCreate reads the
 * extras, sets the title and wires the buttons. It then posts one message to the handler that
 * fills the field with "initName", and a separate delayed message that opens the keyboard. On
 * save, checkInput applies the rules for the current mode. If they pass, the raw text goes back
 * under "editNickName" with RESULT_OK; otherwise a toast explains the rejection and the screen
 * stays open.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.TelephoneUtil;

//编辑个人信息中-昵称和备注编辑界面
public class EditUserNickName extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView titleView;
    private ImageButton backButton;
    private ImageView clearButton;
    private TextView saveButton;
    private EditText editText;
    private int windowType; //default = 0 nickName; 1 = remarkName
    /**
     * Text to prefill, read from the "initName" extra; it may be null when the extra is absent.
     */
    private String initName ;
    /**
     * Both cases do the same thing, so the message sent with windowType fills the field in either
     * mode, while any other windowType value leaves it empty. The fill runs from a message, so it
     * happens after onCreate returns.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                editText.setText(initName);
                break;
			case 1:
				editText.setText(initName);
				break;
            default:
                break;
            }
        }
    };
    //初始化view
    private void initViews() {
    	backButton = (ImageButton) findViewById(R.id.ib_btn_back);
        saveButton = (TextView) findViewById(R.id.tv_nick_save);
        titleView = (TextView) findViewById(R.id.title);
        editText = (EditText) findViewById(R.id.edit_nick);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        // Only the title differs between modes. The back listener is set here and the others in
        // bindListeners, which must run after this method because it uses the views found here.
        if (windowType == 1) {
            titleView.setText("修改备注");
        } else {
            titleView.setText("修改昵称");
        }
        backButton.setOnClickListener(this);

    }
    //检测编辑框中输入是否特殊字符
    private boolean checkInput(int type, String str){
    	if(type == 0){
    		boolean valid = StringUtils.isValid(str, false);
    		boolean hasEmoji = EmojiParser.getInstance(context).inCludeEmoji(str);
    		if(!valid || hasEmoji){
    			Toast.makeText(this, "昵称不能有特殊字符", Toast.LENGTH_SHORT).show();
    			return false;
    		} else{
    			// The 2 to 24 limit counts the trimmed text, so "  a  " (trimmed length 1) is
    			// rejected, while the value that is saved keeps its spaces.
    			if((str.trim().length() < 2 || str.trim().length() > 24)){
    				Toast.makeText(this, R.string.register_tip10, Toast.LENGTH_SHORT).show();
    				return false;
    			}
                // Rejects names that contain either of two reserved words.
                if(str.contains("星河") || str.contains("云帆")){
                    Toast.makeText(this, R.string.register_tip20, Toast.LENGTH_SHORT).show();
                    return false;
                }
    		}
    	}
    	
    	if(type == 1){
    		if(!StringUtils.isValid(str, false)){
    			// An empty remark (length 0) passes either way: here if isValid rejects it, and
    			// otherwise through the else branch, which also accepts it.
    			if(str.trim().equals("")) return true;
    			else {
                    Toast.makeText(this, "备注名不能有特殊字符", Toast.LENGTH_SHORT).show();
                    return false;
                }

    		} else {
    			// Unlike a nickname, a remark has no minimum length and no emoji check, and its
    			// 24-character limit counts the untrimmed text.
    			if(str.length() > 24){
    				Toast.makeText(this, "备注名过长", Toast.LENGTH_SHORT).show();
    				return false;
    			}
                if(str.contains("星河") || str.contains("云帆")){
                    Toast.makeText(this, "您的备注名不合法", Toast.LENGTH_SHORT).show();
                    return false;
                }
    		}
    	}
    	
    	return true;
    }
    //按钮监听事件
    private void bindListeners() {
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_btn_back:
    		TelephoneUtil.hiddenSoftInputForm(context,editText);
            this.finish();
            break;
        case R.id.iv_clear:
            editText.setText("");
            break;
        case R.id.tv_nick_save:
        	TelephoneUtil.hiddenSoftInputForm(context,editText);
            String text = editText.getText().toString();
            // The result is written into the Intent that started this screen. Both modes use the
            // "editNickName" key, so the caller has to know which mode it opened.
            if (checkInput(windowType,text)) {
                Intent i = getIntent();
                i.putExtra("editNickName", text);
                setResult(RESULT_OK, i);
                finish();
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_nick_message);
        context = this;
        // windowType must be read before initViews, which picks the title from it.
        windowType = getIntent().getIntExtra("windowType", 0);
        initViews();
        bindListeners();
        initName = getIntent().getStringExtra("initName");
        // initName is read just above, so it is set by the time this message is handled after
        // onCreate returns.
        handler.sendEmptyMessage(windowType);
		// Opens the keyboard 500 ms later; the message code 1111 is never inspected.
		new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				TelephoneUtil.showSoftInputForm(context,editText);
			}
		}.sendEmptyMessageDelayed(1111, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
