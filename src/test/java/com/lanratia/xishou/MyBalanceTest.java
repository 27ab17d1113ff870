/*
 * Drives the balance screen against the server. The member's balance is shown first. An Alipay
 * top-up of the first grid amount and a typed WeChat top-up are then started. The server balance
 * stays unchanged until the kept Alipay screen confirms its payment.
 */
package com.lanratia.xishou;

import static com.lanratia.xishou.OrderTest.open;
import static com.lanratia.xishou.OrderTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.GridView;

import com.alipay.sdk.pay.demo.PayDemoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The balance (MyBalanceActivity): the server's balance, top-ups by Alipay and WeChat. */
@RunWith(ShopTestRunner.class)
public class MyBalanceTest {

	@Test
	public void showsBalanceAndTopUpsWaitForTheProvider() throws Exception {
		PayTest.member("100");
		MyBalanceActivity b = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
		// The balance arrives asynchronously, so this polls until 100 is shown with two decimals
		// and the currency suffix.
		Ui.until(() -> text(b, R.id.tv_mybalance).equals("100.00元"));
		b.findViewById(R.id.ll_title_charge).performClick();
		GridView amounts = (GridView) b.findViewById(R.id.gv_balance_chargr);
		// Lays out the window so the amount grid has child views; otherwise getChildAt(0) would
		// have nothing to click.
		OrderTest.layout(b.getWindow().getDecorView());
		amounts.performItemClick(amounts.getChildAt(0), 0, 0);
		assertEquals("50", text(b, R.id.tv_balance_charge));
		b.findViewById(R.id.rl_mybalance_zhifu).performClick();
		b.findViewById(R.id.btn_zhifu_charge).performClick();
		PayDemoActivity alipay = open(PayDemoActivity.class);
		assertEquals("50.00", alipay.getIntent().getStringExtra("payMoney"));
		alipay.finish();
		// Leaving the Alipay screen unpaid credits nothing.
		assertEquals("100.00", PayTest.balance().setScale(2).toString());

		MyBalanceActivity b2 = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
		b2.findViewById(R.id.ll_title_charge).performClick();
		((EditText) b2.findViewById(R.id.tv_balance_charge)).setText("20");
		b2.findViewById(R.id.rl_mybalance_weixin).performClick();
		b2.findViewById(R.id.btn_zhifu_charge).performClick();
		Ui.until(() -> "微信支付（模拟）：未支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("100.00", PayTest.balance().setScale(2).toString());

		// Only confirming the earlier Alipay order credits its 50, so 100 becomes 150.00; the
		// WeChat 20 was never paid.
		alipay.confirmPaymentForTest().join();
		assertEquals("150.00", PayTest.balance().setScale(2).toString());
	}
}
