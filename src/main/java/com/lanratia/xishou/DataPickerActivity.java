/*
 * Shows a date picker and a 24-hour time picker, both starting at the current moment, and returns
 * a chosen future minute to the calling activity. Every exit goes through back(), which always
 * finishes with RESULT_OK and puts either the formatted time or an empty string into the "TIME"
 * extra. Callers therefore tell a cancel from a choice by the empty value, not by the result code.
 */
package com.lanratia.xishou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanratia.xishou.control.Futil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择提醒时间（日期+时间），以 "TIME" 返回 "yyyy年MM月dd日 HH:mm"；取消时返回空串。
 */
public class DataPickerActivity extends Activity {

	private TextView tv_coustem_back;
	private TextView tv_coustem_title;
	private DatePicker dp_datapicker_date;
	private TimePicker tp_datapicker_time;
	private Button btn_datapicker_no;
	private Button btn_datapicker_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_picker);
		tv_coustem_back = (TextView) findViewById(R.id.tv_coustem_back);
		tv_coustem_title = (TextView) findViewById(R.id.tv_coustem_title);
		tv_coustem_title.setText("选择提醒时间");
		dp_datapicker_date = (DatePicker) findViewById(R.id.dp_datapicker_date);
		tp_datapicker_time = (TimePicker) findViewById(R.id.tp_datapicker_time);
		btn_datapicker_no = (Button) findViewById(R.id.btn_datapicker_no);
		btn_datapicker_ok = (Button) findViewById(R.id.btn_datapicker_ok);

		Calendar now = Calendar.getInstance();
		// The lower bound sits one second before now, so today's date stays in range while earlier
		// days cannot be picked; the exact time is checked only on confirm.
		dp_datapicker_date.setMinDate(now.getTimeInMillis() - 1000);
		tp_datapicker_time.setIs24HourView(true);
		tp_datapicker_time.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		tp_datapicker_time.setCurrentMinute(now.get(Calendar.MINUTE));

		tv_coustem_back.setOnClickListener(new mOnClickListener());
		btn_datapicker_no.setOnClickListener(new mOnClickListener());
		btn_datapicker_ok.setOnClickListener(new mOnClickListener());
	}

	@Override
	public void onBackPressed() {
		back("");
	}

	/**
	 * Used by the back arrow, the cancel button, the system back key and the confirm button alike,
	 * so the caller always receives a "TIME" extra.
	 */
	private void back(String time) {
		Intent intent = new Intent();
		intent.putExtra("TIME", time);
		setResult(RESULT_OK, intent);
		finish();
	}

	class mOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_coustem_back:
			case R.id.btn_datapicker_no:
				back("");
				break;
			case R.id.btn_datapicker_ok:
				// Clearing focus commits any value still being typed into a picker's text field,
				// so the getters below read what the user sees.
				dp_datapicker_date.clearFocus();
				tp_datapicker_time.clearFocus();
				Calendar c = Calendar.getInstance();
				// clear() zeroes seconds and milliseconds, so the result is exactly the chosen
				// minute; DatePicker months and Calendar months are both zero-based and pass
				// straight through.
				c.clear();
				c.set(dp_datapicker_date.getYear(), dp_datapicker_date.getMonth(),
						dp_datapicker_date.getDayOfMonth(), tp_datapicker_time.getCurrentHour(),
						tp_datapicker_time.getCurrentMinute());
				// The current minute is rejected: at 14:30:20, choosing 14:30 gives 14:30:00.000,
				// which is not after now, so the message shows and the screen stays open.
				if (c.getTimeInMillis() <= System.currentTimeMillis()) {
					Futil.showMessage("请选择以后的时间");
					break;
				}
				back(new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(c.getTime()));
				break;
			default:
				break;
			}
		}
	}
}
