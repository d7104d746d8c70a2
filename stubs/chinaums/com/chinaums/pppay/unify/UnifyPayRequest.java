// Stand-in for ChinaUMS' UnifyPayRequest (com.chinaums.pppay.unify): one payment order for the UnifyPay plugin.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {

    /** "01" WeChat, "02" Alipay, "04" Alipay mini program. */
    public String payChannel;
    /** The order as the server made it (JSON). */
    public String payData;
}
