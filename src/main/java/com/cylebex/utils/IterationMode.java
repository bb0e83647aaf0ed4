package com.cylebex.utils;

/**
 * The order First, Next, Closed is the only allowed progression in DelimitedListWriter.
 */
enum IterationMode {
    /** Iteration not started yet (no elements yet) */
    First,

    /** Iteration has started */
    Next,

    /** List is closed */
    Closed

}
