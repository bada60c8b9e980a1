/*
 * Carries the payment request as a single string field.
 */
package com.mibezo.c.model;

public class PaymentRequestInfo {
	public String request_string;
}
