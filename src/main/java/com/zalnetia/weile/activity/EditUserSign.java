/*
 * Edits the user's personal signature, capped at 30 characters, and returns it to the caller under
 * "editSign" with RESULT_OK. onCreate cuts the "initSign" extra to 30 characters and posts it to
 * the handler, which puts it in the field after onCreate returns. While the user types, a
 * TextWatcher enforces the cap by removing the extra character and keeps a counter view up to
 * date. The save button only checks for disallowed characters and emoji before returning the text.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.EmojiParser;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.TelephoneUtil;

//编辑个人信息中-签名编编辑界面
public class EditUserSign extends BaseActivity implements View.OnClickListener {
    private TextView saveButton;
    private ImageButton backButton;
    private EditText signEdit;
    private TextView numText;
    private String initSign;
    private int signLength;
    private Context context;

    /**
     * Only message 0 is handled. onCreate sends it only when initSign is non-null, so a missing
     * extra leaves the field empty and the counter is not set by code.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                signEdit.setText(initSign);
                break;
            default:
                break;
            }
        }
    };

    private void initViews() {
        saveButton = (TextView) findViewById(R.id.tv_sign_save);
        backButton = (ImageButton) findViewById(R.id.save_sign_back);
        signEdit = (EditText) findViewById(R.id.edit_sign);
        numText = (TextView) findViewById(R.id.tv_textnum);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Enforces the 30-character cap on every edit, including the prefill set through the
        // handler.
        signEdit.addTextChangedListener(new TextWatcher() {
        	private int selStart;
            private int selEnd;
            private boolean first = true;
            private CharSequence lastText;
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				// Keeps the latest text so that afterTextChanged can test its length.
				lastText = arg0;
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 selStart = signEdit.getSelectionStart();
                 selEnd = signEdit.getSelectionEnd();
                 // Above 30 characters, the character just before the cursor is removed. For
                 // example, with 30 characters and the cursor at the end, typing one more gives
                 // selStart 31, so delete(30, 31) drops the new character, and the edited text is
                 // then put back into the field.
                 if(lastText.length()>30)  
                 {  
                 Toast.makeText(context, "个性签名字数只能为30", Toast.LENGTH_SHORT).show();
                 s.delete(selStart-1, selEnd);  
                 int tempSelection = selStart;  
                 signEdit.setText(s);  
                 signEdit.setSelection(tempSelection);  
                 } 
                 // The counter shows the length after any removal above.
                 signLength = s.toString().length();
                 numText.setText(""+signLength);  
			}
		});
    }

    @Override
    public void onClick(View v) {
        
        // The keyboard is hidden on every click, before the button is identified.
        TelephoneUtil.hiddenSoftInputForm(ctx);
        switch (v.getId()) {
        case R.id.save_sign_back:
            this.finish();
            break;
        case R.id.tv_sign_save:
            String text = signEdit.getText().toString();
            // Length is not checked again here; that relies on the watcher and on the cut made in
            // onCreate.
            boolean legalChar = StringUtils.isValidString(text);
            boolean hasEmoji = EmojiParser.getInstance(ctx).inCludeEmoji(text);
            if(!legalChar||hasEmoji){
            	Toast.makeText(context, "个性签名不许有特殊字符", Toast.LENGTH_SHORT).show();
            	return;
            }
            Intent i = getIntent();
            i.putExtra("editSign", text);
            setResult(RESULT_OK, i);
            finish();
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_signature_message);
        context = this;
        initSign = getIntent().getStringExtra("initSign");
        initViews();
        if(initSign!=null){
        	// Cut to 30 before posting, so the prefilled text starts within the cap that the
        	// watcher enforces.
        	if(initSign.length()>30) initSign = initSign.substring(0, 30);
            handler.sendEmptyMessage(0);
        }
    }
}
