/*
 * Serves as the base for task operations and gives subclasses the generic DAO plus factories for
 * actual parameters, jobs, stages and tasks. Its constructors decide which entity types the CRUD
 * support handles: none passed by the no-argument form, the task type alone, or an explicit list.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.commander.dao.TaskFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract operation class for operations in the task entity category.
 */
abstract class AbstractTaskOperation<A extends TaskArguments, R> extends EntityCrudSupport<A, R> {
    @Lazywired
    protected ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    protected Dao m_dao;
    @Lazywired
    protected JobFactory m_jobFactory;
    @Lazywired
    protected StageFactory m_stageFactory;
    @Lazywired
    protected TaskFactory m_taskFactory;

    /** Constructs a new AbstractTaskOperation. */
    protected AbstractTaskOperation() {
    }

    /** Constructs a new AbstractTaskOperation. */
    protected AbstractTaskOperation(@NotNull Class<A> cls) {
        // Registers the task type alone as the entity type for this operation.
        super(cls, Type.task);
    }

    /** Constructs a new AbstractTaskOperation. */
    protected AbstractTaskOperation(@NotNull Class<A> argClass, EntityType... types) {
        // Lets subclasses that work on several entity kinds pass their own types instead of the
        // task type.
        super(argClass, types);
    }
}
