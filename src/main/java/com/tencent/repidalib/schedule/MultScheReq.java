/*
 * Carries the two inputs of a scheduling request; checkReqValid rejects it unless both are
 * non-empty.
 */
package com.tencent.repidalib.schedule;

public class MultScheReq {
    public String requestId;// 请求id
    public String proxyEndPoint;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MultScheReq{");
        sb.append("requestId='").append(requestId).append('\'');
        sb.append(", proxyEndPoint='").append(proxyEndPoint).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
