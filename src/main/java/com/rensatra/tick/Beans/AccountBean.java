package com.rensatra.tick.Beans;

/**
 * A trading account of the user.
 */
public class AccountBean {
    String accountNo;

    public AccountBean(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getAccountNo() {
        return accountNo;
    }
}
