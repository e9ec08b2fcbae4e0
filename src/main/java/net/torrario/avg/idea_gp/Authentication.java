package net.torrario.avg.idea_gp;

/**
 * Whether the full version was bought, as the billing service answers at start.
 */
public class Authentication {
    public boolean bought = TBilling.isPurchased();
}
