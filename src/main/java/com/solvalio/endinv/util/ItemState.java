package com.solvalio.endinv.util;

/** The stored state of one item kind in a source; the count may be 0. */
public record ItemState(int count) {
}
