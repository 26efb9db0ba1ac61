package com.solvalio.endinv.transfer;

/**
 * Per-player server-tick budget for slot-derived mutations. Denied work is not
 * deferred: the caller simply asks again on a later tick.
 */
public final class TickWorkBudget {

    /**
     * No real server tick equals MIN_VALUE, so the first claim always starts a fresh budget of
     * 256.
     */
    private int tick = Integer.MIN_VALUE;
    private int remaining;

    /** The number of mutations granted this tick — at most {@code requested}, at most 128 per call and 256 per tick. */
    public int claim(final int serverTick, final int requested) {
        if (serverTick != this.tick) {
            this.tick = serverTick;
            this.remaining = 256;
        }
        // The request is clamped to 0..128, so the grant never goes negative.
        int granted = Math.min(this.remaining, Math.clamp(requested, 0, 128));
        this.remaining -= granted;
        return granted; // granted <= remaining, so the balance never went negative
    }
}
