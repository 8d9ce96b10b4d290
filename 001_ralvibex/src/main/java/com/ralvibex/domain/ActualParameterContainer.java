package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * Passes parameter values, kept as the string properties of a sheet of its own.
 */
public interface ActualParameterContainer extends Entity, Named {
    @Nullable
    PropertySheet getActualParameters();

    void setActualParameters(@Nullable PropertySheet actualParameters);
}
