package com.z28j.mango.task;

public class CancelToken {

    private volatile boolean alive = true;

    private CancelToken next = null;

    private CancelToken tail = null;

    public CancelToken() {
        // The chain starts with this token as its own tail, so the first link() sets next.
        tail = this;
    }

    /**
     * A null token counts as cancelled.
     */
    public static boolean isAlive(CancelToken token) {
        if (token == null) {
            return false;
        }
        return token.alive;
    }

    /**
     * This token and every token linked after it are marked dead.
     */
    public void cancel() {
        alive = false;
        for (CancelToken t = next; t != null; t = t.next) {
            t.alive = false;
        }
    }

    // Appends a token to the end of this token's chain
    protected void link(CancelToken token) {
        if (token == null) {
            return;
        }
        tail.next = token;
        tail = token;
    }
}
