package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.commander.dao.ProcedureStepFactory;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract operation class for operations in the procedure entity category.
 */
abstract class AbstractProcedureOperation<A extends ProcedureArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected ProcedureFactory m_procedureFactory;
    @Lazywired
    protected ProcedureStepFactory m_procedureStepFactory;

    /** Constructs a new AbstractProcedureOperation. */
    protected AbstractProcedureOperation() {
        super();
    }

    /** Constructs a new AbstractProcedureOperation. */
    protected AbstractProcedureOperation(@NotNull Class<A> argClass) {
        // Procedure is the default entity type. Subclasses that act on other types use the varargs
        // constructor.
        super(argClass, Type.procedure);
    }

    /** Constructs a new AbstractProcedureOperation. */
    protected AbstractProcedureOperation(@NotNull Class<A> argClass, EntityType... types) {
        // The given types replace the procedure default rather than adding to it.
        super(argClass, types);
    }
}
