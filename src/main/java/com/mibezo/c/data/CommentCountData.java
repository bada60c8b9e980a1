/*
 * Carries a CommentCount as data alongside the code and error from Obj.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.CommentCount;

public class CommentCountData extends Obj {
    public CommentCount data;

}
