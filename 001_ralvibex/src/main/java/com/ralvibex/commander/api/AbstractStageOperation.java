package com.ralvibex.commander.api;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the operations on a stage of a pipeline or project; the stage is the entity type.
 */
abstract class AbstractStageOperation<A extends StageArguments, R> extends AbstractProjectOperation<A, R> {
    @Lazywired
    protected StageFactory m_stageFactory;
    @Lazywired
    protected FlowFactory m_flowFactory;
    @Lazywired
    protected Dao m_dao;

    protected AbstractStageOperation(@NotNull Class<A> argClass) {
        super(argClass, Type.stage);
    }
}
