package com.solvalio.endinv.util;

/** Orders of a source's page view. */
public enum SortType {
    /** By item id, then by components. */
    ID
}
