// Stand-in for the payment SDK (com.pay.sdk), which no registry serves: how a payment ends.
package com.pay.sdk.common;

public interface PayResultListener {

	void success();

	void fail();

	void cancle();
}
