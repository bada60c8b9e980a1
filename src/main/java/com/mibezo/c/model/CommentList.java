/*
 * One page of Comment items with its page number as an int.
 */
package com.mibezo.c.model;

import java.util.List;

public class CommentList {
	public List<Comment> list;
	public int page;

}
