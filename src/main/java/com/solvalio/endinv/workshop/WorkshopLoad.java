package com.solvalio.endinv.workshop;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;

public final class WorkshopLoad {
    private WorkshopLoad() {}

    /**
     * Server load as a fraction of the tick budget: 1.0 means the configured tick rate is
     * exactly consumed; above 1.0 the server is behind.
     */
    public static double load(MinecraftServer server) {
        // A target of zero or less reports load 0 instead of dividing by it.
        float target = server.tickRateManager().millisecondsPerTick();
        // For example, a 50 ms target with a 75 ms smoothed tick gives a load of 1.5.
        return target <= 0 ? 0 : server.getCurrentSmoothedTickTime() / target;
    }

    /** True once the server reaches its tick budget. */
    public static boolean overloaded(MinecraftServer server) {
        return load(server) >= 1.0;
    }

    /**
     * Holds the Workshop nanoseconds summed so far for lastTick.
     */
    private static final AtomicLong TICK_NANOS =
            new AtomicLong();
    /**
     * Integer.MIN_VALUE means no tick has been seen yet, so the first tick change does not feed an
     * empty total into the averages.
     */
    private static volatile int lastTick = Integer.MIN_VALUE;
    private static volatile double avgNanos;
    private static volatile double peakNanos;

    /**
     * Adds Workshop work time to the given tick. When the tick changes, the finished tick's
     * total feeds the smoothed average and the decaying peak.
     */
    public static void record(int tick, long nanos) {
        // A tick's total is only folded in when a later tick is recorded. Ticks with no record
        // call add nothing.
        if (tick != lastTick) {
            long done = TICK_NANOS.getAndSet(0);
            if (lastTick != Integer.MIN_VALUE) {
                // This is a moving average with weight 0.05 for the new value. For example, avg 0
                // and done 1,000,000 gives 50,000. The peak decays by 0.5 percent per tick, so
                // 2,000,000 with nothing new becomes 1,990,000.
                avgNanos = avgNanos * 0.95 + done * 0.05;
                peakNanos = Math.max(done, peakNanos * 0.995);
            }
            lastTick = tick;
        }
        TICK_NANOS.addAndGet(nanos);
    }

    /** Smoothed Workshop work per tick, in milliseconds. */
    public static double workMillis() {
        return avgNanos / 1_000_000.0;
    }

    /** Slowly decaying peak Workshop work per tick, in milliseconds. */
    public static double peakMillis() {
        return peakNanos / 1_000_000.0;
    }

    /** One-line load summary. */
    public static String describe(MinecraftServer server) {
        return String.format(Locale.ROOT,
                "Server load %.0f%% (%.1f ms/tick), Workshop work %.3f ms/tick (peak %.3f)",
                load(server) * 100.0,
                server.getCurrentSmoothedTickTime(),
                workMillis(),
                peakMillis());
    }
}
