// Stand-in for the payment SDK (com.pay.sdk.PayFactory), which no registry serves. Billing answers unpaid: pay() reports
// fail() on the main thread. Only test code sets PayFactory.testPaid = true; then pay() reports success() and records the
// order's out_trade_no, which the stand-in server reads through isPaid(outTradeNo).
package com.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayFactory {

	/** Set only by test code. */
	public static volatile boolean testPaid;
	private static final Set<String> sPaid = Collections.synchronizedSet(new HashSet<String>());

	public interface PayAPI {
		void pay(PayParameter parameter);
	}

	public static boolean isPaid(String outTradeNo) {
		return sPaid.contains(outTradeNo);
	}

	public static PayAPI createPayAPI(Activity activity, int payType, final PayResultListener listener) {
		return new PayAPI() {
			@Override
			public void pay(PayParameter parameter) {
				final boolean paid = testPaid;
				if (paid) {
					sPaid.add(parameter.getOut_trade_no());
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							listener.success();
						} else {
							listener.fail();
						}
					}
				});
			}
		};
	}
}
