/*
 * One page of FollowWaiterInfo entries; the page number is a string here.
 */
package com.mibezo.c.model;

import java.util.List;

public class FollowWaiter {
	public List<FollowWaiterInfo> list;
	public String page;
}
