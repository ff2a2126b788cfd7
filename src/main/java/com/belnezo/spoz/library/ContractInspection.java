package com.belnezo.spoz.library;

/**
 * 合約檢查的結果, and the clock the contract times are taken from.
 */
public class ContractInspection {

    public enum ContractStatus {
        NotLoggedIn,    //未登入
        NoContract,     //沒有資料
        InvalidContract,//無效合約
        WrongTime,      //超過合約時間
        ValidContract   //合約有效
    }

    //系統時間(毫秒)
    public static long getSystemMilliseconds() {
        return System.currentTimeMillis();
    }
}
