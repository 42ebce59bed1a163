/*
 * Reply whose data nests a list of CommentItemInfo entries beside one CommentInfo overview, next
 * to the usual status code and message.
 */
package com.u6u.merchant.bargain.http.response;

import com.u6u.merchant.bargain.domain.CommentInfo;
import com.u6u.merchant.bargain.domain.CommentItemInfo;

import java.io.Serializable;
import java.util.List;

public class GetCommentsResult implements Serializable {

    private static final long serialVersionUID = 537827032806217906L;

    public int status;
    public String msg;
    public CommentItemObj data;

    /**
     * Groups the comment entries with their summary so both arrive as one data object.
     */
    public class CommentItemObj implements Serializable {

        private static final long serialVersionUID = -5198555245361835840L;

        public List<CommentItemInfo> list;
        public CommentInfo overview;

    }

}
