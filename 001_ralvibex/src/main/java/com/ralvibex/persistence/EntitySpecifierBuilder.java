/*
 * Builds EntitySpecifierImpl instances step by step: ofType fixes the type, then locator, value
 * and parent may be set in any order before build. parentTo and Child spell a path from the
 * outermost container inward, each built specifier becoming the parent of the next. For example,
 * ofType(outer).value("p").parentTo().type(inner).value("s").build() gives an inner specifier
 * whose parent is the outer one.
 */
package com.ralvibex.persistence;

import com.ralvibex.util.ArgumentName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EntitySpecifierBuilder {
    @NotNull private final EntityType m_type;
    @Nullable private ArgumentName m_locator;
    @Nullable private Object m_value;
    @Nullable private EntitySpecifier m_parent;

    private EntitySpecifierBuilder(@NotNull EntityType type) {
        m_type = type;
    }

    @NotNull
    public static EntitySpecifierBuilder ofType(@NotNull EntityType type) {
        return new EntitySpecifierBuilder(type);
    }

    @NotNull
    public EntitySpecifierBuilder locator(@NotNull ArgumentName locator) {
        m_locator = locator;
        return this;
    }

    @NotNull
    public EntitySpecifierBuilder value(@Nullable Object value) {
        m_value = value;
        return this;
    }

    @NotNull
    public EntitySpecifierBuilder parent(@Nullable EntitySpecifier parent) {
        m_parent = parent;
        return this;
    }

    @NotNull
    public EntitySpecifier build() {
        // The entity is left uncached; a null locator is resolved by the specifier to the type's
        // own locator.
        return new EntitySpecifierImpl(m_type, m_locator, m_value, m_parent, null);
    }

    /**
     * Makes the specifier built so far the parent of the next one, whose type follows.
     */
    @NotNull
    public Child parentTo() {
        // Builds now, so later changes to this builder don't reach the parent.
        return new Child(build());
    }

    /**
     * The next specifier, of which only the parent is known yet.
     */
    public static final class Child {
        @NotNull private final EntitySpecifier m_parent;

        private Child(@NotNull EntitySpecifier parent) {
            m_parent = parent;
        }

        @NotNull
        public EntitySpecifierBuilder type(@NotNull EntityType type) {
            return ofType(type).parent(m_parent);
        }
    }
}
