/*
 * Resolves gates within a stage. An id goes to the generic lookup, while a GateType, or a name
 * read as one, picks the stage's gate of that type.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.Stage;

import java.util.Locale;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the gates of stages by their type, PRE or POST.
 */
public class GateFactory extends DefaultEntityFactory<Gate> {
    public GateFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.gate, dao, systemObjectFactory);
    }

    @Nullable
    @Override
    public Gate find(@Nullable Entity container, @NotNull Object value) {
        // Ids, and any container that is not a stage, use the generic lookup.
        if (value instanceof UUID || !(container instanceof Stage)) {
            return super.find(container, value);
        }
        try {
            // A name is trimmed and upper-cased in the root locale, so " pre " matches PRE.
            // valueOf throws for any other name.
            return ((Stage) container).getGate(value instanceof GateType ? (GateType) value
                    : GateType.valueOf(value.toString().trim().toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            // An unknown gate type yields null, the same as a gate that is not found.
            return null;
        }
    }
}
