/*
 * Declares the ways an operation gets an InfosetResult: an empty one that it fills itself, one
 * with a single object rendered, optionally through a listener and a view class, or one with a
 * whole collection rendered.
 */
package com.ralvibex.infoset;

import com.ralvibex.operation.OperationContext;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds results that operations fill themselves, or renders objects into them.
 */
public interface ExportHelper {
    @NotNull
    InfosetResult createResult(@NotNull OperationContext<?, ?> context);

    @NotNull
    InfosetResult exportSingle(@NotNull OperationContext<?, ?> context, @Nullable Object object) throws InterruptedException;

    @NotNull
    InfosetResult exportSingle(@NotNull OperationContext<?, ?> context, @Nullable InfosetListener listener,
                               @NotNull Class<? extends InfosetView> view, @Nullable Object object) throws InterruptedException;

    @NotNull
    InfosetResult exportMultiple(@NotNull OperationContext<?, ?> context, @NotNull Collection<?> objects)
            throws InterruptedException;
}
