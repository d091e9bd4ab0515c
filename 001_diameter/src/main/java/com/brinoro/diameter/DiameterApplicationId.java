/*
 * Carries one application id in either the authentication role or the accounting role.
 */
package com.brinoro.diameter;

/**
 * An application identified by its Auth-Application-Id or its Acct-Application-Id; the other one
 * is 0.
 */
public final class DiameterApplicationId {

    private final long authAppId;
    private final long acctAppId;

    /**
     * Private, so the two factories are the only way to build one; each fills the other role with
     * 0, so a getter that returns 0 means the id was given in the other role.
     */
    private DiameterApplicationId(long authAppId, long acctAppId) {
        this.authAppId = authAppId;
        this.acctAppId = acctAppId;
    }

    public static DiameterApplicationId createByAuthAppId(long authAppId) {
        return new DiameterApplicationId(authAppId, 0L);
    }

    public static DiameterApplicationId createByAccAppId(long acctAppId) {
        return new DiameterApplicationId(0L, acctAppId);
    }

    public long getAuthAppId() {
        return authAppId;
    }

    public long getAcctAppId() {
        return acctAppId;
    }
}
