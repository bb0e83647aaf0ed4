/*
 * Privileged action that makes the field given at construction accessible; run returns null and
 * reads nothing.
 */
package com.cylebex.utils;

import java.lang.reflect.Field;
import java.security.PrivilegedAction;

final class IntFieldAction implements PrivilegedAction {

    private Field field;

    IntFieldAction(Field field) {
        this.field = field;
    }

    @Override
    public final Object run() {
        field.setAccessible(true);
        return null;
    }

}
