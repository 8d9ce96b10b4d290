/*
 * Persists a job step's node in its state machine as a row of ec_sm_state, and keeps its edges to
 * dependent nodes in the join table ec_sm_transition. The step's stateMachineState field owns the
 * link between step and node, so that link is set from the step's side and the node only reads it.
 */
package com.ralvibex.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "SMState")
@Table(name = "ec_sm_state")
public class SMStateImpl implements SMState {
    @Id
    private UUID id = UUID.randomUUID();
    @ManyToOne(targetEntity = StateMachineImpl.class, optional = false)
    private StateMachine stateMachine;
    @OneToOne(mappedBy = "stateMachineState", targetEntity = JobStepImpl.class)
    private JobStep jobStep;
    @ManyToMany(targetEntity = SMStateImpl.class)
    @JoinTable(name = "ec_sm_transition", joinColumns = @JoinColumn(name = "state_id"),
            inverseJoinColumns = @JoinColumn(name = "dependent_id"))
    private List<SMState> dependents = new ArrayList<>();
    private boolean entered;

    protected SMStateImpl() {
    }

    public SMStateImpl(@NotNull StateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @NotNull
    @Override
    public StateMachine getStateMachine() {
        return stateMachine;
    }

    @Nullable
    @Override
    public JobStep getJobStep() {
        return jobStep;
    }

    @NotNull
    @Override
    public List<SMState> getDependents() {
        // This is the live list, so adding or removing a node here adds or removes a transition
        // row when the state is saved.
        return dependents;
    }

    @Override
    public boolean isEntered() {
        return entered;
    }

    @Override
    public void setEntered(boolean entered) {
        this.entered = entered;
    }
}
