/*
 * Lets the user type a keyword and switch six label filters on or off, then opens
 * SpecialSearchActivity with the keyword and the chosen filters packed into the bitmask logoBits.
 * initViews binds the six filter rows and both buttons to the shared onClick. It hides the
 * keyboard on a touch-down in the main layout and raises the keyboard half a second after start.
 * Each row click goes through toggleLogo, which flips one bit of logoBits and swaps that row's
 * check image in the same step.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.view.SearchBarWidgetStyle2;

import java.util.Timer;
import java.util.TimerTask;

public class SpecialSearch extends BaseActivity implements View.OnClickListener {

	private RelativeLayout freeDeliveryLayout,farmingMarkLayout,wellKnownMarkLayout,oldNumberLayout,geographicalIndicationLayout,specialFoodstuffLayout;
	private ImageView freeDeliveryImg,farmingMarkImg,wellKnownMarkImg,oldNumberImg,geographicalIndicationImg,specialFoodstuffImg;
	private ImageButton backButton;
	public SearchBarWidgetStyle2 searchBar;
	private Button searchButton;
	/**
	 * Bit offsets of the six filters inside logoBits. They are distinct values from 0 to 5, so all
	 * six fit in the low six bits without overlap.
	 */
	private int freeDeliveryBit = 5;
	private int farmingMarkBit = 3;
	private int wellKnownMarkBit = 2;
	private int oldNumberBit = 1;
	private int geographicalIndicationBit = 0;
	private int specialFoodstuffBit = 4;
	/**
	 * Mask of the selected filters, starting with none. For example, selecting the farming mark
	 * (bit 3) and the old number (bit 1) gives 8 + 2 = 10, which is sent as the "logo" extra.
	 */
	private int logoBits = 0;
	private LinearLayout specialLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_search);
		initViews();
	}

	private void initViews() {
		specialLayout = (LinearLayout) findViewById(R.id.special_ll);
		freeDeliveryLayout = (RelativeLayout) findViewById(R.id.free_delivery);
		farmingMarkLayout = (RelativeLayout) findViewById(R.id.farming_mark);
		wellKnownMarkLayout = (RelativeLayout) findViewById(R.id.well_known_mark);
		oldNumberLayout = (RelativeLayout) findViewById(R.id.old_number);
		geographicalIndicationLayout = (RelativeLayout) findViewById(R.id.geographical_indication);
		specialFoodstuffLayout = (RelativeLayout) findViewById(R.id.special_foodstuff);
		
		freeDeliveryImg = (ImageView) findViewById(R.id.free_delivery_img);
		farmingMarkImg = (ImageView) findViewById(R.id.farming_mark_img);
		wellKnownMarkImg = (ImageView) findViewById(R.id.well_known_mark_img);
		oldNumberImg = (ImageView) findViewById(R.id.old_number_img);
		geographicalIndicationImg = (ImageView) findViewById(R.id.geographical_indication_img);
		specialFoodstuffImg = (ImageView) findViewById(R.id.special_foodstuff_img);
		
		backButton = (ImageButton) findViewById(R.id.btn_back);
		searchBar = (SearchBarWidgetStyle2) findViewById(R.id.et_search);
		searchButton = (Button) findViewById(R.id.btn_search);
		
		
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		freeDeliveryLayout.setOnClickListener(this);
		farmingMarkLayout.setOnClickListener(this);
		wellKnownMarkLayout.setOnClickListener(this);
		oldNumberLayout.setOnClickListener(this);
		geographicalIndicationLayout.setOnClickListener(this);
		specialFoodstuffLayout.setOnClickListener(this);
		
		// Only ACTION_DOWN hides the keyboard. Returning false leaves the touch unconsumed, so
		// child views still receive it.
		specialLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hiddenKeyboard();
				}
				return false;
			}
		});
		// Requests the soft keyboard on the search bar's inner EditText 500 ms after the views are
		// set up.
		showKeyboardDelayed(searchBar.mSearchEditText, 500);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			hiddenKeyboard();
			finish();
			break;
		case R.id.btn_search:
			// The keyword is trimmed, and an empty keyword still starts a search.
			String keyWord = searchBar.getInputContent().trim();
			Intent i = new Intent(this, SpecialSearchActivity.class);
			// With REORDER_TO_FRONT, an existing SpecialSearchActivity is brought forward instead
			// of a new one being created. It then gets these extras through onNewIntent, where the
			// same flag sets its bringToFrontOnFinish.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("keyWord", keyWord);
			i.putExtra("logo", logoBits);
			startActivity(i);
			break;
			
		case R.id.free_delivery:
			toggleLogo(freeDeliveryBit,freeDeliveryImg);
			break;
		case R.id.farming_mark:
			toggleLogo(farmingMarkBit,farmingMarkImg);
			break;
		case R.id.well_known_mark:
			toggleLogo(wellKnownMarkBit,wellKnownMarkImg);
			break;
		case R.id.old_number:
			toggleLogo(oldNumberBit,oldNumberImg);
			break;
		case R.id.geographical_indication:
			toggleLogo(geographicalIndicationBit,geographicalIndicationImg);
			break;
		case R.id.special_foodstuff:
			toggleLogo(specialFoodstuffBit,specialFoodstuffImg);
			break;
		default:
			break;
		}
		
	}
	
	
	private void toggleLogo(int offset,ImageView iv){
		// Masking logoBits with 1<<offset leaves 0 or 1<<offset, and shifting back yields 0 or 1.
		// For example, offset 3 with logoBits 10 gives (8 & 10) >> 3 = 1, so the bit is cleared,
		// logoBits becomes 2 and the gray icon is shown.
		if ((1<<offset & logoBits)>>offset==1) {
			iv.setImageResource(R.drawable.icon_list_ok_sub_gray_nomal);
			logoBits &= ~(1<<offset);
		}else{
			iv.setImageResource(R.drawable.icon_list_ok_red);
			logoBits |= 1<<offset;
		}
		LogUitl.SystemOut("Logo = "+logoBits);
		// Logs the mask in decimal and in binary.
		LogUitl.SystemOut("Logo = "+ Long.toBinaryString(logoBits));
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * 延时显示输入法
	 * @param edittext
	 * @param time
	 */
	public void showKeyboardDelayed(final EditText edittext, int time) {
		// The field is made focusable and focused first, so the delayed showSoftInput has a
		// focused view to open the keyboard for.
		edittext.setCursorVisible(true);
		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
	
		// The Timer runs the task once on its own thread after time ms. Cancelling inside the task
		// stops that thread afterwards.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
				timer.cancel();
			}
		}, time);
	}
	
}
