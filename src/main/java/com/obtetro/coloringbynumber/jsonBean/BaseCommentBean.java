/*
 * The public fields are named like the JSON keys, so Gson can fill the answer without annotations.
 */
package com.obtetro.coloringbynumber.jsonBean;

import java.util.List;

/**
 * Answer of get.subject.info: the comments of a template and its discussion page.
 */
public class BaseCommentBean {
    public List<CommentBean> comments_info;
    public SubjectInfo subject_info;

    public static class SubjectInfo {
        public String detail_url;
    }
}
