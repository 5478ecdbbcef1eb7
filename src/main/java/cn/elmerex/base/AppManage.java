/*
 * Single shared instance that keeps a stack of activities to be closed together and the cart
 * groups handed to the order-confirm page. Activities are pushed with addActivityToStack. They can
 * be dropped by class without being closed, and finishAllActivity closes every one still open and
 * then empties the stack.
 */
package cn.elmerex.base;

import android.app.Activity;

import cn.elmerex.entity.CartItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 页面管理：记录需要一起关闭的Activity，并保存提交到确认订单页面的购物车商品
 */
public class AppManage {

	private static AppManage instance;

	private Stack<Activity> activityStack = new Stack<Activity>();
	private List<CartItem> cartItemList = new ArrayList<CartItem>();

	private AppManage() {
	}

	/**
	 * destroy之后再次调用会重新创建
	 */
	public static AppManage getInstance() {
		if (instance == null) {
			instance = new AppManage();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivityToStack(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除该类的Activity，不关闭页面
	 */
	public void removieActivity(Class<?> cls) {
		// Walking from the top index down keeps the remaining indices valid while entries are
		// removed. Every entry whose class is exactly cls is dropped, but subclasses are not.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			if (activityStack.get(i).getClass().equals(cls)) {
				activityStack.remove(i);
			}
		}
	}

	/**
	 * 关闭栈中所有的Activity
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 释放实例
	 */
	public void destroy() {
		activityStack.clear();
		instance = null;
	}

	public List<CartItem> getCartItemList() {
		return cartItemList;
	}

	public void setList(List<CartItem> list) {
		// Stores the caller's list itself, so later changes to that list show up in
		// getCartItemList.
		this.cartItemList = list;
	}
}
