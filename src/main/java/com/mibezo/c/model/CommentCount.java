/*
 * Review totals: bookings, favourable rate, and good, average and bad counts, all as strings.
 */
package com.mibezo.c.model;

public class CommentCount {
	public String book_times;                      //订单总数量
	public String fav_rate;                        //好评率
	public String rank_good;                       //好评数量
	public String rank_ok;                         //中评数量
	public String rank_bad;                        //差评数量

}
