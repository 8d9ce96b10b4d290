package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

/**
 * The processStep entity; its mapping comes with the processSteps.
 */
public final class ProcessStepImpl {
    public static final EntityType TYPE = Type.processStep;

    private ProcessStepImpl() {
    }
}
