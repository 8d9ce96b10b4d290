/*
 * Persists a state machine as a JPA entity in ec_sm_state_machine, keyed by a random UUID made
 * when the object is built.
 */
package com.ralvibex.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "StateMachine")
@Table(name = "ec_sm_state_machine")
public class StateMachineImpl implements StateMachine {
    @Id
    private UUID id = UUID.randomUUID();
    /**
     * Each state owns the link through its stateMachine field; saving or deleting the machine
     * cascades to its states, and a state dropped from this list is deleted.
     */
    @OneToMany(mappedBy = "stateMachine", targetEntity = SMStateImpl.class, cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<SMState> states = new ArrayList<>();

    @NotNull
    @Override
    public UUID getId() {
        return id;
    }

    @NotNull
    @Override
    public List<SMState> getStates() {
        return states;
    }
}
