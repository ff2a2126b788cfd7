// Stand-in for the TOP set-top box's customer/contract SDK (net.tinp.toputil, a host service no registry serves):
// one customer's subscription as the box reports it (customer number, authorisation code, name, start and end
// dates yyyy/MM/dd, phone).
package net.tinp.toputil;

public class CustBean {

    private final String userId;
    private final String code;
    private final String userName;
    private final String sdate;
    private final String edate;
    private final String tel;

    public CustBean(String userId, String code, String userName, String sdate, String edate, String tel) {
        this.userId = userId;
        this.code = code;
        this.userName = userName;
        this.sdate = sdate;
        this.edate = edate;
        this.tel = tel;
    }

    public String getUserId() {
        return userId;
    }

    public String getCode() {
        return code;
    }

    public String getUserName() {
        return userName;
    }

    public String getSdate() {
        return sdate;
    }

    public String getEdate() {
        return edate;
    }

    public String getTel() {
        return tel;
    }
}
