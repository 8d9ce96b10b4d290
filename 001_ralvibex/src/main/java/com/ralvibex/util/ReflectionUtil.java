/*
 * Collects every interface reachable from a class, through its superclasses and superinterfaces,
 * in the order first found and without duplicates.
 */
package com.ralvibex.util;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ReflectionUtil {
    private ReflectionUtil() {
    }

    /**
     * Every interface that the class, its superclasses or their interfaces implement or extend.
     */
    @NotNull
    public static Collection<Class<?>> getAllInterfaces(@NotNull Class<?> type) {
        Set<Class<?>> result = new LinkedHashSet<>();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            addInterfaces(c, result);
        }
        return result;
    }

    private static void addInterfaces(@NotNull Class<?> type, @NotNull Set<Class<?>> result) {
        for (Class<?> intf : type.getInterfaces()) {
            // add returns false for an interface already collected, so a shared superinterface is
            // walked only once; two interfaces that both extend Serializable list it once.
            if (result.add(intf)) {
                addInterfaces(intf, result);
            }
        }
    }
}
