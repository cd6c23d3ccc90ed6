// Stands for the payment service (in-app pay and recharge): every order answers unpaid unless a test sets it.
package com.lorrera.stub.billing;

public final class BillingStandIn {

    private static boolean paid;

    private BillingStandIn() {
    }

    /** Pays the order: true when paid; unpaid unless a test called setPaid(true). */
    public static boolean pay(String order) {
        return paid;
    }

    /** For tests only. */
    public static void setPaid(boolean value) {
        paid = value;
    }
}
