/*
 * Drives the screen shown after a pre-sale deposit is paid. It covers setting a balance reminder,
 * storing it, firing it and cancelling it, then paying the balance through the balance-payment
 * screen, and the guard paths for a missing order or an abandoned picker. paidDeposit takes each
 * test from an unpaid order to a loaded OrderFinishActivity. The reminder's price and time pickers
 * are separate activities started for a result, so answer copies each picker's result back into
 * the finish screen by hand. The stored reminder is read straight from the server's in-process
 * store by reflection, and the alarm is read from Robolectric's shadow AlarmManager.
 */
package com.lanratia.xishou;

import static com.lanratia.xishou.OrderTest.open;
import static com.lanratia.xishou.OrderTest.text;
import static com.lanratia.xishou.PayTest.balance;
import static com.lanratia.xishou.PayTest.balancePay;
import static com.lanratia.xishou.PayTest.orderInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lanratia.xishou.receiver.AlarmReceiver;
import com.lanratia.xishou.utils.SPUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** After the deposit (OrderFinishActivity): balance-payment reminders and paying the balance. */
@RunWith(ShopTestRunner.class)
public class OrderFinishTest {

	/**
	 * Sets both a price and a time reminder and checks the server record in cents and seconds and
	 * the alarm in milliseconds. It then fires the alarm into AlarmReceiver to get a notification,
	 * and finally cancels and expects both record and alarm to be gone.
	 */
	@Test
	public void priceAndTimeRemindersStoredAlarmShownThenCancelled() throws Exception {
		String order = PayTest.deposit(PayTest.member("500"));
		OrderFinishActivity f = paidDeposit(order);
		f.findViewById(R.id.btn_ordersfinish_1).performClick();
		AlertDialog dialog = reminderDialog();
		dialog.findViewById(R.id.cb_tixing_price).performClick();
		NumberPickerActivity picker = open(NumberPickerActivity.class);
		picker.findViewById(R.id.btn_numberpicker_ok).performClick();
		answer(f, 0, picker);
		// The expected price is the second piece of the product's advance_price after splitting on
		// either '|' or '_'; for a value "a_b|c" the pieces are a, b, c and b is used.
		String price = Shop.asMember("order", "type", "advance_price", "product_id", "1").getJSONObject("return_data")
				.getString("advance_price").split("[|_]")[1];
		assertEquals(price + "元时将会提醒您", dialogText(dialog, R.id.tv_tixing_price));

		dialog.findViewById(R.id.cb_tixing_time).performClick();
		DataPickerActivity dp = open(DataPickerActivity.class);
		// Tomorrow, so the chosen 09:30 lies in the future whatever time the test runs.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 1);
		((DatePicker) dp.findViewById(R.id.dp_datapicker_date)).updateDate(when.get(Calendar.YEAR),
				when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		((TimePicker) dp.findViewById(R.id.tp_datapicker_time)).setCurrentHour(9);
		((TimePicker) dp.findViewById(R.id.tp_datapicker_time)).setCurrentMinute(30);
		dp.findViewById(R.id.btn_datapicker_ok).performClick();
		answer(f, 1, dp);
		dialog.findViewById(R.id.btn_orderFinish_ok).performClick();
		Ui.until(() -> "提醒设置成功".equals(ShadowToast.getTextOfLatestToast()));

		// Rebuilds the expected trigger time from the chosen date and a fixed 09:30 at minute
		// precision, so seconds and milliseconds are zero and the comparison can be exact.
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.parse(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(when.getTime()) + " 09:30").getTime();
		long[] stored = reminder(order);
		// The server keeps the price in cents: "189.00" becomes 18900 through movePointRight(2),
		// and the time in whole seconds.
		assertEquals(new BigDecimal(price).movePointRight(2).longValue(), stored[0]);
		assertEquals(at / 1000, stored[1]);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(at, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		// Robolectric only records the alarm, so its saved intent is handed to a new receiver
		// directly to produce the notification.
		new AlarmReceiver().onReceive(f, fired);
		List<Notification> shown = shadowOf((NotificationManager) f.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains(order));

		// Reopening the dialog and pressing its cancel button must delete the server record and
		// unschedule the alarm.
		f.findViewById(R.id.btn_ordersfinish_1).performClick();
		reminderDialog().findViewById(R.id.btn_orderFinish_concel).performClick();
		Ui.until(() -> "成功取消提醒".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(reminder(order));
		assertNull(alarms().getNextScheduledAlarm());
	}

	/**
	 * The balance is the total minus the deposit; checks the amount shown and that the account
	 * dropped by exactly that amount.
	 */
	@Test
	public void balancePaidThroughPoopPay() throws Exception {
		String order = PayTest.deposit(PayTest.member("500"));
		OrderFinishActivity f = paidDeposit(order);
		BigDecimal before = balance();
		BigDecimal rest = new BigDecimal(orderInfo(order).getString("product_total"))
				.subtract(new BigDecimal(orderInfo(order).getString("product_earnest")));
		f.findViewById(R.id.btn_ordersfinish_2).performClick();
		PoopPayActivity poop = open(PoopPayActivity.class);
		Ui.until(() -> text(poop, R.id.tv_poop_order_number).length() > 0);
		// setScale(2) matches the two-decimal display: with a total of 199.00 and a deposit of
		// 20.00 the text is ￥179.00.
		assertEquals("￥" + rest.setScale(2), text(poop, R.id.tv_poop_Money));
		poop.findViewById(R.id.btn_poop_pay).performClick();
		ChosePayActivity pay = open(ChosePayActivity.class);
		balancePay(pay, "654321");
		assertEquals("待发货", orderInfo(order).getString("order_status"));
		// compareTo rather than equals, so values that differ only in scale, such as 10.0 and
		// 10.00, still count as equal.
		assertEquals(0, before.subtract(rest).compareTo(balance()));
	}

	/**
	 * Dismissing the price picker leaves the prompt text, and confirming the dialog with nothing
	 * chosen must only warn and store nothing.
	 */
	@Test
	public void cancelledPriceAloneSetsNoReminder() throws Exception {
		String order = PayTest.deposit(PayTest.member("500"));
		AlertDialog dialog = leavePricePicker(order, p -> p.findViewById(R.id.btn_numberpicker_no).performClick());
		assertEquals("请选择价格", dialogText(dialog, R.id.tv_tixing_price));
		dialog.findViewById(R.id.btn_orderFinish_ok).performClick();
		assertEquals("请选择提醒时间或提醒价格。", ShadowToast.getTextOfLatestToast());
		// Gives any stray request time to reach the server before checking that no reminder
		// exists.
		Ui.waitFor(300);
		assertNull(reminder(order));
	}

	@Test
	public void backingOutOfThePickerSetsNoReminder() throws Exception {
		String order = PayTest.deposit(PayTest.member("500"));
		// Same path as above, but the picker is left with the back key instead of its cancel
		// button.
		AlertDialog dialog = leavePricePicker(order, NumberPickerActivity::onBackPressed);
		dialog.findViewById(R.id.btn_orderFinish_ok).performClick();
		assertEquals("请选择提醒时间或提醒价格。", ShadowToast.getTextOfLatestToast());
		assertNull(reminder(order));
	}

	/**
	 * Both screens must show the server's message for an order id that does not exist.
	 */
	@Test
	public void unknownOrderShowsTheServersMessage() throws Exception {
		PayTest.member("0");
		Robolectric.buildActivity(PoopPayActivity.class, new Intent().putExtra("order_id", "999999")).setup();
		Ui.until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the first toast so the second wait needs a new one from OrderFinishActivity.
		ShadowToast.reset();
		Robolectric.buildActivity(OrderFinishActivity.class, new Intent().putExtra("order_id", "999999")).setup();
		Ui.until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void productButtonWithoutTheOrderDoesNotCrash() throws Exception {
		PayTest.member("0");
		// Stores "part" under allORpartORpoop before the screen is built. The product and balance
		// buttons are then pressed while no order data exists; they must show the loading toast
		// and start nothing.
		SPUtils.putString(RuntimeEnvironment.getApplication(), "allORpartORpoop", "part");
		OrderFinishActivity f = Robolectric.buildActivity(OrderFinishActivity.class,
				new Intent().putExtra("order_id", "999999")).setup().get();
		Ui.until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
		f.findViewById(R.id.btn_ordersfinish_3).performClick();
		f.findViewById(R.id.btn_ordersfinish_2).performClick();
		assertEquals("数据加载中...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
	}

	// ---- helpers ----

	/** Opens the reminder dialog of the paid order, ticks the price and leaves the picker as given. */
	private static AlertDialog leavePricePicker(String order, java.util.function.Consumer<NumberPickerActivity> leave)
			throws Exception {
		OrderFinishActivity f = paidDeposit(order);
		f.findViewById(R.id.btn_ordersfinish_1).performClick();
		AlertDialog dialog = reminderDialog();
		dialog.findViewById(R.id.cb_tixing_price).performClick();
		NumberPickerActivity picker = open(NumberPickerActivity.class);
		leave.accept(picker);
		answer(f, 0, picker);
		return dialog;
	}

	/** Pays the deposit by balance in ChosePayActivity and opens the OrderFinishActivity it starts. */
	static OrderFinishActivity paidDeposit(String order) throws Exception {
		// Advancing the main looper two seconds lets tasks posted with a delay up to that long run
		// before the next started activity is looked for.
		balancePay(PayTest.choosePay(order), "654321");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		OrderFinishActivity f = open(OrderFinishActivity.class);
		// The finish screen opens with an alert dialog, which is dismissed through its OK button
		// before the order number is awaited.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_alertdialog_ok).performClick();
		Ui.until(() -> text(f, R.id.tv_orderfinish_number).length() > 0);
		return f;
	}

	static AlertDialog reminderDialog() throws Exception {
		// The latest dialog is only the reminder once it contains the reminder's OK button; until
		// then it may still be an earlier dialog.
		Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_orderFinish_ok) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Hands the picker's result back to the screen that asked for it. */
	static void answer(Activity caller, int request, Activity picker) {
		// The picker must have finished itself. Robolectric does not route its result back, so the
		// caller's last started-for-result intent, the result code and the data are delivered by
		// hand.
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static String dialogText(AlertDialog d, int id) {
		return ((android.widget.TextView) d.findViewById(id)).getText().toString();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The server's reminder for the order as {price in cents, time in seconds}, or null. */
	static long[] reminder(String order) throws Exception {
		// Calls shopserver.Store's static get through reflection. The object it returns holds a
		// reminders list whose records carry orderId, price and timeSec fields.
		java.lang.reflect.Method get = Class.forName("shopserver.Store").getDeclaredMethod("get");
		get.setAccessible(true);
		Object store = get.invoke(null);
		for (Object r : (List<?>) OrderTest.get(store, "reminders"))
			if (String.valueOf(OrderTest.get(r, "orderId")).equals(order))
				return new long[] { (Long) OrderTest.get(r, "price"), (Long) OrderTest.get(r, "timeSec") };
		// Null means no reminder is stored for that order.
		return null;
	}
}
