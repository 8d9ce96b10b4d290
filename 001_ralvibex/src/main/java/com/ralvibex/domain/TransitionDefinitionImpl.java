package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

/**
 * The transitionDefinition entity; its mapping comes with the transitionDefinitions.
 */
public final class TransitionDefinitionImpl {
    public static final EntityType TYPE = Type.transitionDefinition;

    private TransitionDefinitionImpl() {
    }
}
