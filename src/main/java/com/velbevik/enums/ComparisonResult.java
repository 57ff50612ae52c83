package com.velbevik.enums;

/** Result of an ordering comparison; {@code value} is the matching Comparator result. */
public enum ComparisonResult {
    NSOrderedAscending(-1),
    NSOrderedSame(0),
    NSOrderedDescending(1);

    /**
     * A Comparator may return any int, so callers should test its sign rather than equality with
     * value.
     */
    public final int value;

    ComparisonResult(int value) {
        this.value = value;
    }
}
