/*
 * Turns a scheduled broadcast into a notification that reminds the user to pay a balance; tapping
 * it opens BuyOrderActivity in a new task. The order_id extra shapes both the text and the
 * notification id, so reminders for different orders stay separate while a second one for the same
 * order replaces the first.
 */
package com.lanratia.xishou.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanratia.xishou.BuyOrderActivity;
import com.lanratia.xishou.R;

/**
 * 尾款支付的时间提醒（OrderFinishActivity 用 AlarmManager 定时发出，extra 为 order_id）：
 * 弹出一条通知，点开进入预购订单列表。
 */
public class AlarmReceiver extends BroadcastReceiver {

	private static final String CHANNEL_ID = "balance_remind";

	@Override
	public void onReceive(Context context, Intent intent) {
		String order_id = intent.getStringExtra("order_id");
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent open = new Intent(context, BuyOrderActivity.class);
		// A receiver's context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23; recent platforms reject a PendingIntent without a
		// mutability flag, and this intent never needs filling in.
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Request code 0 with FLAG_UPDATE_CURRENT makes all reminders share one PendingIntent,
		// refreshed on each alarm; the intent carries no order id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open, flags);

		Notification.Builder builder;
		// From API 26 a notification must name a channel; creating a channel again with the same
		// id does not add a second one, so doing it on every alarm is harmless.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "尾款提醒",
					NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
			// Before channels, sound, vibration and lights come from these defaults; from API 26
			// the channel's importance decides them instead.
			builder.setDefaults(Notification.DEFAULT_ALL);
		}
		String text = order_id == null || order_id.equals("") ? "您有订单可以支付尾款了，请及时付款"
				: "您的订单（" + order_id + "）可以支付尾款了，请及时付款";
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("尾款支付提醒")
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// The id comes from the order id's hash, giving one notification per order; a missing
		// order id uses 0.
		manager.notify(order_id == null ? 0 : order_id.hashCode(), builder.build());
	}
}
