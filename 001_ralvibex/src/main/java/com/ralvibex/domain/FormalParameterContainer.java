/*
 * Lets an entity list its declared parameters, which appear in the export infoset view, and look
 * one up by name through a lookup that may return null.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetViews;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares the parameters its callers pass, in display order.
 */
public interface FormalParameterContainer extends Entity {
    @Infoset(views = InfosetViews.Export.class)
    @NotNull
    Set<FormalParameter> getFormalParameters();

    @Nullable
    FormalParameter getFormalParameter(@NotNull String name);
}
