package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

/**
 * The stateDefinition entity; its mapping comes with the stateDefinitions.
 */
public final class StateDefinitionImpl {
    public static final EntityType TYPE = Type.stateDefinition;

    private StateDefinitionImpl() {
    }
}
