package com.velbevik.enums;

/** Travel mode of a route instruction; stored by name in the route database. */
public enum InstructionType {
    /**
     * Renaming a constant breaks rows already stored under the old name.
     */
    WALK,
    METRO
}
