/*
 * Voucher with four private string fields reached only through setters and getters, with no other
 * logic. Example: setFace_value("10") then getFace_value() returns "10".
 */
package com.mibezo.c.model;

/**
 * 优惠券数据Json对应对象类
 */

public class Vouchers {

	/**
	 * Each field is declared next to its setter, and all getters are grouped after the last field.
	 */
	private String face_value;

	public void setFace_value(String face_value) {
		this.face_value = face_value;
	}

	private String voucher_id;

	public void setVoucher_id(String voucher_id) {
		this.voucher_id = voucher_id;
	}

	private String restriction;

	public void setRestriction(String restriction) {
		this.restriction = restriction;
	}

	private String expire_time;

	public void setExpire_time(String expire_time) {
		this.expire_time = expire_time;
	}

	public String getFace_value() {
		return this.face_value;
	}

	public String getVoucher_id() {
		return this.voucher_id;
	}

	public String getRestriction() {
		return this.restriction;
	}

	public String getExpire_time() {
		return this.expire_time;
	}

}
