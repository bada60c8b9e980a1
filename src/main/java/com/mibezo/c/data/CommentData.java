/*
 * Wraps a single Comment as data, together with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Comment;

public class CommentData extends Obj {
    public Comment data;

}
