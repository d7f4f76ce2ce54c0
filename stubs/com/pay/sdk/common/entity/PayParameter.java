// Stand-in for the payment SDK (com.pay.sdk), which no registry serves: one order to pay.
package com.pay.sdk.common.entity;

public class PayParameter {

	private String body;
	private String out_trade_no;
	private String price;
	private String subject;

	public void setBody(String body) {
		this.body = body;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
