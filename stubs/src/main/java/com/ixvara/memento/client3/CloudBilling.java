// Stand-in for the billing service (purchases and plans): it sells nothing, so the plan stays unpaid.
package com.ixvara.memento.client3;

public class CloudBilling {
    public static final CloudBilling GET = new CloudBilling();

    private boolean paid;
    private boolean corporate;

    public boolean isPaid() {
        return paid;
    }

    public boolean isCorporate() {
        return corporate;
    }
}
