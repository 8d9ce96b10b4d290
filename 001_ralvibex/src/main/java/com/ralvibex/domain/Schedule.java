package com.ralvibex.domain;

import org.jetbrains.annotations.Nullable;

/**
 * Runs a procedure at set times, with the parameters it passes.
 */
public interface Schedule extends ActualParameterContainer {
    @Nullable
    String getProcedureName();
}
