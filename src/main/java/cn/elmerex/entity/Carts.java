/*
 * Read-only cart group for one provider, with its total count, total price and list of Cart lines.
 * Nothing in the class assigns these fields.
 */
package cn.elmerex.entity;

import cn.elmerex.base.BaseEntity;

import java.util.List;

public class Carts extends BaseEntity {

	private String provider;
	private int totalNum;
	private double totalPrice;
	private List<Cart> cartList;

	public String getProvider() {
		return provider;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public List<Cart> getCartList() {
		return cartList;
	}
}
