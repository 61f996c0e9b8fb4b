/*
 * Holds the parsed scheduling reply. Its default code of -1 marks failure, so a result that was
 * never filled reads as failed.
 */
package com.tencent.repidalib.schedule;

public class MultScheResult {
    /**
     * Replaced by the reply's own code on success or by the transport error code, otherwise left
     * at -1; the string fields stay null on every failure path.
     */
    public int code = -1;
    public String message;
    public String endpoint;
    public int linkType;
    public String oper;
    public String province;
    public String city;
    public String clientIp;

    public MultScheResult() {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MultScheResult{");
        sb.append("code=").append(code);
        sb.append(", message='").append(message).append('\'');
        sb.append(", endpoint='").append(endpoint).append('\'');
        sb.append(", linkType=").append(linkType);
        sb.append(", oper='").append(oper).append('\'');
        sb.append(", province='").append(province).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", clientIp='").append(clientIp).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
