package net.torrario.avg.idea_gp;

/**
 * Stand-in for the app store's billing service: it answers unpaid. Only a test's own call may
 * set paid.
 */
public class TBilling {
    static boolean paid = false;

    public static boolean isPurchased() {
        return paid;
    }

    // asks the store to buy the full version
    public static boolean purchase() {
        return paid;
    }
}
