/*
 * Lets the user pick one price from the "PRICES" string array in a NumberPicker and returns it in
 * the "NUMBER" extra with result code 0. Cancelling returns the fixed text "未选择价位" instead.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

public class NumberPickerActivity extends Activity {

	private Button btn_numberpicker_ok;
	private Button btn_numberpicker_no;
	private NumberPicker numberPicker1;
	private String[] price;
	private String priceNow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_number_picker);
		price = getIntent().getStringArrayExtra("PRICES");
		// priceNow starts at the first entry, so pressing OK without scrolling returns price[0].
		// An empty or missing array fails here.
		priceNow = price[0];
		Log.e("TAG", price.toString());
		btn_numberpicker_no = (Button) findViewById(R.id.btn_numberpicker_no);
		btn_numberpicker_ok = (Button) findViewById(R.id.btn_numberpicker_ok);
		numberPicker1 = (NumberPicker) findViewById(R.id.numberPicker1);
		numberPicker1.setDisplayedValues(price);
		numberPicker1.setMinValue(0);
		// The picker's indices 0 to length-1 map onto the displayed strings, and onValueChange
		// maps them back: with 3 prices, index 2 gives price[2].
		numberPicker1.setMaxValue(price.length-1);
		btn_numberpicker_no.setOnClickListener(new mOnClickListener());
		btn_numberpicker_ok.setOnClickListener(new mOnClickListener());
		numberPicker1.setOnValueChangedListener(new OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				priceNow = price[newVal];
				Log.e("TAG", priceNow);
			}
		});


	}

	class mOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_numberpicker_no:
				Intent intent1 = new Intent(NumberPickerActivity.this,OrderFinishActivity.class);
				intent1.putExtra("NUMBER", "未选择价位");
				// Both buttons return result code 0, so the caller can tell them apart only by the
				// NUMBER text.
				setResult(0, intent1);
				finish();
				break;
			case R.id.btn_numberpicker_ok:

				Intent intent = new Intent(NumberPickerActivity.this,OrderFinishActivity.class);
				intent.putExtra("NUMBER", priceNow+"");
				setResult(0, intent);
				finish();
				break;

			default:
				break;
			}
		}
	}
}
