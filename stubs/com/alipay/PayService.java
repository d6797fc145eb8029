/*
 * Stand-in for the payment service (Alipay's SDK), a billing service that no registry serves. It
 * takes no money: every payment answers "unpaid", unless test code has switched it to paid with
 * setPaid. The app itself never calls setPaid.
 */
package com.alipay;

public class PayService {

	private static boolean paid = false;

	/** For test code only: what pay answers from now on. */
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	/** Asks to pay price (yuan) for subject; true when it was paid. */
	public static boolean pay(String subject, String price) {
		return paid;
	}
}
