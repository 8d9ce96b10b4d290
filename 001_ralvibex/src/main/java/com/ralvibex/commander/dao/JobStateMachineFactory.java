package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.DependencyType;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.JobStep;
import com.ralvibex.domain.JobStepDependency;
import com.ralvibex.domain.JobStepImpl;
import com.ralvibex.domain.SMState;
import com.ralvibex.domain.SMStateImpl;
import com.ralvibex.domain.StateMachine;
import com.ralvibex.domain.StateMachineImpl;
import com.ralvibex.statemachine.StateMachineFactoryState;
import com.ralvibex.util.Lazywired;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the state machines of jobs: a node per step, and from each node to those that wait on
 * it.
 */
public class JobStateMachineFactory {
    @Lazywired
    private Dao m_dao;

    @NotNull
    public StateMachineFactoryState createFactoryState() {
        return new StateMachineFactoryState();
    }

    /**
     * Gives the step its node in the state machine.
     */
    public void addJobStep(@NotNull StateMachineFactoryState factoryState, @NotNull JobStep step) {
        StateMachine stateMachine = factoryState.getStateMachine();
        SMStateImpl state = new SMStateImpl(stateMachine);
        stateMachine.getStates().add(state);
        ((JobStepImpl) step).setStateMachineState(state);
    }

    /**
     * Makes the step's node wait on the nodes of the steps it waits on to start.
     */
    public void addStartDependencies(@NotNull StateMachineFactoryState factoryState, @NotNull JobStep step) {
        for (JobStepDependency dependency : step.getDependencies()) {
            if (dependency.getType() != DependencyType.FINISH_TO_FINISH) {
                addDependent(dependency.getDependencyJobStep(), step);
            }
        }
    }

    /**
     * Makes the parent's node wait on the child's to finish.
     */
    public void addCompletionDependency(@NotNull StateMachineFactoryState factoryState, @NotNull JobStep parent,
                                        @NotNull JobStep child) {
        addDependent(child, parent);
    }

    public void store(@NotNull StateMachineFactoryState factoryState) {
        m_dao.getSession().saveOrUpdate(factoryState.getStateMachine());
    }

    @Nullable
    public StateMachine findStateMachineByJobId(@NotNull UUID jobId) {
        JobImpl job = m_dao.get(JobImpl.class, jobId);
        return job == null ? null : job.getStateMachine();
    }

    /**
     * Clears the job's steps' references to the nodes of its state machine.
     */
    public void clearStateReferences(@NotNull Job job) {
        m_dao.createQuery("update JobStep set stateMachineState = null where job = :job")
                .setParameter("job", job).setComment("clearStateReferences").executeUpdate();
    }

    /**
     * Clears the references of the jobs and job steps to the state machine and its nodes.
     */
    public void clearReferencesTo(@NotNull StateMachine stateMachine) {
        m_dao.createQuery("update JobStep set stateMachineState = null where stateMachineState.id in "
                + "(select state.id from SMState state where state.stateMachine = :stateMachine)")
                .setParameter("stateMachine", stateMachine).setComment("clearReferencesTo").executeUpdate();
        m_dao.createQuery("update Job set stateMachine = null where stateMachine = :stateMachine")
                .setParameter("stateMachine", stateMachine).setComment("clearReferencesTo").executeUpdate();
    }

    /**
     * Deletes the state machine with its nodes.
     */
    public void delete(@NotNull StateMachine stateMachine) {
        StateMachineImpl loaded = m_dao.get(StateMachineImpl.class, stateMachine.getId());
        if (loaded != null) {
            for (SMState state : loaded.getStates()) {
                state.getDependents().clear();
            }
            m_dao.flush();
            m_dao.delete(loaded);
        }
    }

    private static void addDependent(@NotNull JobStep step, @NotNull JobStep dependent) {
        SMState state = step.getStateMachineState();
        if (state != null && dependent.getStateMachineState() != null) {
            state.getDependents().add(dependent.getStateMachineState());
        }
    }
}
