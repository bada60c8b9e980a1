/*
 * Carries a CommentList as data beside the inherited code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.CommentList;

public class CommentListData extends Obj {
    public CommentList data;
}
