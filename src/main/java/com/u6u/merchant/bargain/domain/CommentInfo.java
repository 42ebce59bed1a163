/*
 * Holds a hotel's aggregated review scores: an average plus environment, hygiene, service and
 * delivery-timeliness scores, each a decimal string such as "4.5".
 */
package com.u6u.merchant.bargain.domain;

import java.io.Serializable;

public class CommentInfo implements Serializable {
    private static final long serialVersionUID = -5142199020248394901L;
    /**
     * "averageScore": "4.5",//平均分
     */
    public String averageScore;

    /**
     * "bargainScore": "3.5",//环境
     */
    public String bargainScore;

    /**
     * "heathScore": "4.5",//卫生
     */
    public String heathScore;

    /**
     * "serverScore": "4.5",//0服务
     */
    public String serverScore;

    /**
     * "sendTimeScore": "5.0",//送达及时性
     */
    public String sendTimeScore;
}
