package com.veldanix.unionSdk.union.token;

/**
 * The sign-in answer: whether it succeeded, and the session token the game checks with its server.
 */
public class UnionToken {
    private final boolean suc;
    private final String token;

    public UnionToken(boolean suc, String token) {
        this.suc = suc;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getToken() {
        return token;
    }
}
