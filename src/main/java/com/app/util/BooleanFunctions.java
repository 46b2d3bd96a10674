/*
 * Shares one constant object that always yields true, exposed both as a no-argument supplier and
 * as a one-argument function that ignores its input.
 */
package com.app.util;

import lib.functions.Function0;
import lib.functions.Function1;

/**
 * Utility class for boolean-returning predicates.
 */
public final class BooleanFunctions {

    public static final Function0<Boolean> TRUE_SUPPLIER;
    public static final Function1<Object, Boolean> TRUE_FUNCTION;

    private static final ConstantFunction<Boolean> TRUE_INSTANCE;

    private BooleanFunctions() {
        // Throwing blocks instances even when the private constructor is reached by reflection.
        throw new AssertionError("No instances.");
    }

    static {
        // Assigned first so both public fields refer to this same object.
        TRUE_INSTANCE = new ConstantFunction<>(true);
        TRUE_SUPPLIER = TRUE_INSTANCE;
        TRUE_FUNCTION = TRUE_INSTANCE;
    }

    private static final class ConstantFunction<T> implements Function0<T>, Function1<Object, T> {

        private final T value;

        ConstantFunction(T value) {
            this.value = value;
        }

        @Override
        public T apply(Object ignore) {
            return value;
        }

        @Override
        public T call() {
            return value;
        }
    }
}
