package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes parameter values, kept as the string properties of a sheet of its own.
 */
public interface ActualParameterContainer extends Entity, Named {
    @Nullable
    PropertySheet getActualParameters();

    void setActualParameters(@Nullable PropertySheet actualParameters);

    /**
     * The parameter values as an export (or the DSL) renders them, one "actualParameter" each.
     */
    @Infoset(name = "actualParameters", views = InfosetViews.Export.class)
    @NotNull
    default Collection<ActualParameter> getExportedActualParameters() {
        PropertySheet parameters = getActualParameters();
        return parameters == null ? Collections.emptyList() : AbstractStep.createActualParameters(parameters);
    }
}
