package com.ralvibex.util;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a new instance of a bean each time it is asked, for beans that must not be shared.
 */
public interface BeanSupplier<T> {
    @NotNull
    T create();
}
