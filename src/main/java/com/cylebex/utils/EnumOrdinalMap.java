package com.cylebex.utils;

final class EnumOrdinalMap {

    // case number for each IterationMode constant, indexed by ordinal
    static final int[] iterationModeCases = new int[IterationMode.values().length];

    static {
        try {
            // Each entry sits in its own try, so a constant missing at run time leaves that slot 0
            // instead of stopping the class from loading.
            iterationModeCases[IterationMode.First.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            iterationModeCases[IterationMode.Next.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
