/*
 * Mutable bean for one trade: up to two input items, an output, an optional money price with a
 * currency name, and the use counters and villager-trade values that MerchantTradeManager copies
 * into a MerchantRecipe. Item stacks are stored as given, without cloning.
 */
package com.obritro.model;

import org.bukkit.inventory.ItemStack;

/**
 * One trade of a shop. input2 is null for a single-input trade. A money cost of 0 means the trade
 * costs only items.
 */
public class TradeRecipe {
    private ItemStack input1;
    private ItemStack input2;
    private ItemStack output;
    private double moneyCost;
    /**
     * Defaults to vault; any other non-null name is looked up as a placeholder currency when the
     * price line is drawn, and null also prints as a dollar price.
     */
    private String currencyName = "vault";
    /**
     * 0 means unlimited, and the merchant screen is then given Integer.MAX_VALUE.
     */
    private int maxUses;
    /**
     * Counts completed uses against maxUses, so 3 of 5 leaves two trades.
     */
    private int timesUsed;
    private boolean rewardExp;
    private int villagerExp;
    private int demand;
    private int specialPrice;
    /**
     * A locked trade stays listed but shows as used up in the merchant screen.
     */
    private boolean locked;

    public TradeRecipe() {
    }

    public TradeRecipe(ItemStack input1, ItemStack input2, ItemStack output) {
        this.input1 = input1;
        this.input2 = input2;
        this.output = output;
    }

    public ItemStack getInput1() { return input1; }
    public void setInput1(ItemStack input1) { this.input1 = input1; }
    public ItemStack getInput2() { return input2; }
    public void setInput2(ItemStack input2) { this.input2 = input2; }
    public ItemStack getOutput() { return output; }
    public void setOutput(ItemStack output) { this.output = output; }
    public double getMoneyCost() { return moneyCost; }
    public void setMoneyCost(double moneyCost) { this.moneyCost = moneyCost; }
    public String getCurrencyName() { return currencyName; }
    public void setCurrencyName(String currencyName) { this.currencyName = currencyName; }
    public int getMaxUses() { return maxUses; }
    public void setMaxUses(int maxUses) { this.maxUses = maxUses; }
    public int getTimesUsed() { return timesUsed; }
    public void setTimesUsed(int timesUsed) { this.timesUsed = timesUsed; }
    public boolean isRewardExp() { return rewardExp; }
    public void setRewardExp(boolean rewardExp) { this.rewardExp = rewardExp; }
    public int getVillagerExp() { return villagerExp; }
    public void setVillagerExp(int villagerExp) { this.villagerExp = villagerExp; }
    public int getDemand() { return demand; }
    public void setDemand(int demand) { this.demand = demand; }
    public int getSpecialPrice() { return specialPrice; }
    public void setSpecialPrice(int specialPrice) { this.specialPrice = specialPrice; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }

    public void incrementUses() {
        // Adds one with no check against maxUses.
        timesUsed++;
    }
}
