/*
 * Immutable holder for one currency's settings: the constructor stores every argument once into
 * final fields, and the class offers only getters, so a built instance never changes.
 */
package com.obritro.model;

/**
 * The constructor does no checks, so null strings or any tax value are stored and returned exactly
 * as given.
 */
public class PlaceholderCurrency {
    private final String name;
    private final boolean usesDouble;
    private final boolean worksOffline;
    /**
     * The tax is kept as a plain double with no range applied; callers decide how it is used.
     */
    private final double tax;
    private final String rawPlaceholder;
    private final String giveCommand;
    private final String takeCommand;
    private final String displayNameRaw;
    private final String displayNameGui;
    private final String itemMaterial;
    private final String itemName;

    /**
     * Argument order matches the field order; several parameters are Strings next to each other,
     * so swapped arguments compile but store the wrong values.
     */
    public PlaceholderCurrency(String name, boolean usesDouble, boolean worksOffline, double tax,
                               String rawPlaceholder, String giveCommand, String takeCommand,
                               String displayNameRaw, String displayNameGui,
                               String itemMaterial, String itemName) {
        this.name = name;
        this.usesDouble = usesDouble;
        this.worksOffline = worksOffline;
        this.tax = tax;
        this.rawPlaceholder = rawPlaceholder;
        this.giveCommand = giveCommand;
        this.takeCommand = takeCommand;
        this.displayNameRaw = displayNameRaw;
        this.displayNameGui = displayNameGui;
        this.itemMaterial = itemMaterial;
        this.itemName = itemName;
    }

    public String getName() { return name; }
    public boolean isUsesDouble() { return usesDouble; }
    public boolean isWorksOffline() { return worksOffline; }
    public double getTax() { return tax; }
    public String getRawPlaceholder() { return rawPlaceholder; }
    public String getGiveCommand() { return giveCommand; }
    public String getTakeCommand() { return takeCommand; }
    public String getDisplayNameRaw() { return displayNameRaw; }
    public String getDisplayNameGui() { return displayNameGui; }
    public String getItemMaterial() { return itemMaterial; }
    public String getItemName() { return itemName; }
}
