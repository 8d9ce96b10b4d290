package com.ralvibex.context;

import com.ralvibex.domain.Session;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a piece of work runs with: its arguments, the session it runs for, and properties that
 * steps of the work hand each other.
 */
public interface Context<A extends Arguments> {
    @NotNull
    A getArguments();

    /**
     * Where the named argument came from, for error reports.
     */
    @NotNull
    String getArgumentSource(@NotNull Enum<?> name);

    @Nullable
    <T> T getArgument(@NotNull ArgumentName name);

    @NotNull
    Context<A> setProperty(@NotNull ArgumentName name, @Nullable Object value);

    @Nullable
    <T> T getProperty(@NotNull ArgumentName name);

    @Nullable
    <T> T removeProperty(@NotNull ArgumentName name);

    /**
     * The name of the session's user, or null without an authenticated session.
     */
    @Nullable
    String getUserName();

    @Nullable
    Session getSession();

    @NotNull
    Context<A> setSession(@Nullable Session session);

    @Nullable
    EntitySpecifier getEntitySpecifier();

    void setEntitySpecifier(@Nullable EntitySpecifier specifier);

    void addAdvisoryMessage(@NotNull String message);

    @NotNull
    CrudMode getMode();
}
