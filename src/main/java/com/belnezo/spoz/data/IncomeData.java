/*
 * Holds one income record (member, amount, type and the time it was got) and a static check of
 * whether a member may earn income at all.
 */
package com.belnezo.spoz.data;

import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.library.MyVariable;

import java.io.Serializable;

/**
 * 一筆收益紀錄 (income table).
 */
public class IncomeData implements Serializable {
    private int memberId;
    private int income;
    private int incomeType;
    private long gotIncomeTimestamp;

    /**
     * Only a stored member that is not the guest earns income.
     */
    public static boolean canGotIncome(int memberId) {
        // Ids of zero or below are rejected before any database lookup.
        if (memberId <= 0)
            return false;
        // With no current activity there is no Context for opening the database, so the check
        // passes without one.
        if (MyVariable.NowActivity == null)
            return true;
        MemberDataDB memberDataDB = new MemberDataDB(MyVariable.NowActivity);
        MemberData member = memberDataDB.getMember(memberId);
        // The member is already loaded, so the database can be closed before the result is tested.
        memberDataDB.close();
        // An id with no stored member, or the guest account, gets false.
        return member != null && !"spoz_guest".equals(member.getAccount_Decode());
    }

    public int getMemberId() {
        return memberId;
    }

    public int getIncome() {
        return income;
    }

    public int getIncomeType() {
        return incomeType;
    }

    public long getGotIncomeTimestamp() {
        return gotIncomeTimestamp;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public void setIncomeType(int incomeType) {
        this.incomeType = incomeType;
    }

    public void setGotIncomeTimestamp(long gotIncomeTimestamp) {
        this.gotIncomeTimestamp = gotIncomeTimestamp;
    }
}
