/*
 * Remembers the results of recent client requests so that a retried request replays its stored
 * result instead of running again. execute checks the session and sequence, replays or refuses
 * sequences it has seen, and otherwise runs the operation and stores the result.
 */
package com.solvalio.endinv.workshop;

import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Recent idempotency results for one client request stream, keeping the last 64 requests
 * so a retried sequence replays its result instead of running again.
 */
public final class RequestWindow<T> {
	private static final int SIZE = 64;
	private final UUID session = UUID.randomUUID();
	private long highest;
	private final LinkedHashMap<Long, Entry<T>> entries = new LinkedHashMap<>();

	private record Entry<T>(Object intent, T value) {}

	public UUID session() {
		return session;
	}

	public synchronized long highest() {
		return highest;
	}

	public synchronized Decision<T> execute(UUID expectedSession, long sequence, Object intent,
			Supplier<T> operation) {
		if (!session.equals(expectedSession)) return new Decision<>(null, "STALE_SESSION", false);
		if (sequence <= 0) return new Decision<>(null, "INVALID_REQUEST", false);
		Entry<T> existing = entries.get(sequence);
		if (existing != null) {
			return existing.intent.equals(intent)
					? new Decision<>(existing.value, null, true)
					: new Decision<>(null, "REQUEST_CONFLICT", false);
		}
		// A sequence no higher than highest but not stored is refused rather than run. For
		// example, with highest at 70, sequence 5 gets STALE_REQUEST.
		if (sequence <= highest) return new Decision<>(null, "STALE_REQUEST", false);
		highest = sequence;
		T result = operation.get();
		entries.put(sequence, new Entry<>(intent, result));
		// Only rising sequences are inserted, so the first key is always the oldest entry to
		// evict.
		if (entries.size() > SIZE) entries.remove(entries.keySet().iterator().next());
		return new Decision<>(result, null, false);
	}

	public record Decision<T>(T value, String rejection, boolean replay) {}
}
