// Stand-in for AppLovin MAX's reward (com.applovin.mediation.MaxReward).
package com.applovin.mediation;

public final class MaxReward {
    private final int amount;

    MaxReward(int amount) {
        this.amount = amount;
    }

    public String getLabel() { return "coins"; }
    public int getAmount() { return amount; }
}
