/*
 * Persists one declared parameter of a procedure, process, component, pipeline, flow state or
 * state definition, with its default value, type, label, description, flags and display position.
 * The constructor fills one owner reference, chosen by the container's runtime type, and
 * getContainer reads it back as the first non-null reference. Hibernate Envers audits changes to
 * the parameter but not to the owner entities it points to.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "FormalParameter")
@Table(name = "ec_formal_parameter")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class FormalParameterImpl extends AbstractEntity implements FormalParameter {
    public static final EntityType TYPE = Type.formalParameter;

    @Column(nullable = false)
    private String name;
    /**
     * These are six owner references; the constructor fills exactly one of them and the rest stay
     * null.
     */
    @ManyToOne
    private ProcedureImpl procedure;
    @ManyToOne
    private ProcessImpl process;
    @ManyToOne
    private ComponentImpl component;
    @ManyToOne
    private PipelineImpl pipeline;
    @ManyToOne
    private FlowStateImpl flowState;
    @ManyToOne
    private StateDefinitionImpl stateDefinition;
    @Lob
    private String defaultValue;
    @Lob
    private String description;
    /**
     * The type is held in the parameter_type column and is null when no type is given.
     */
    @Column(name = "parameter_type")
    private String type;
    private String label;
    private boolean required;
    private boolean expansionDeferred;
    /**
     * This is the parameter's display position among its container's parameters. It stays 0 until
     * setOrderIndex is called, so newly made parameters all share position 0.
     */
    private int orderIndex;

    protected FormalParameterImpl() {
    }

    /**
     * A new parameter of the container: a procedure, a process, a component or a state definition.
     */
    public FormalParameterImpl(@NotNull FormalParameterContainer container, @NotNull String name) {
        // The checks run in the order Process, Component, Pipeline, FlowState, StateDefinition.
        // Anything else falls to the final branch and is cast to ProcedureImpl, which throws a
        // ClassCastException if the container is not one.
        if (container instanceof Process) {
            process = (ProcessImpl) container;
        } else if (container instanceof Component) {
            component = (ComponentImpl) container;
        } else if (container instanceof Pipeline) {
            pipeline = (PipelineImpl) container;
        } else if (container instanceof FlowState) {
            flowState = (FlowStateImpl) container;
        } else if (container instanceof StateDefinition) {
            stateDefinition = (StateDefinitionImpl) container;
        } else {
            procedure = (ProcedureImpl) container;
        }
        this.name = name;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @Nullable
    public Procedure getProcedure() {
        return procedure;
    }

    @Nullable
    public Process getProcess() {
        return process;
    }

    @Nullable
    public Pipeline getPipeline() {
        return pipeline;
    }

    @Nullable
    public FlowState getFlowState() {
        return flowState;
    }

    @Nullable
    public Component getComponent() {
        return component;
    }

    @Nullable
    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    /**
     * The procedure, process, component or state definition that declares the parameter.
     */
    @NotNull
    public FormalParameterContainer getContainer() {
        // Returns the first non-null owner, testing procedure first. Because the constructor sets
        // a single reference, the result is that container; for example, a parameter built for a
        // Pipeline returns the pipeline after four null checks. The result is null only when no
        // owner is set, as after the no-arg constructor.
        return procedure != null ? procedure : process != null ? process : component != null ? component
                : pipeline != null ? pipeline : flowState != null ? flowState : stateDefinition;
    }

    @Infoset
    @Nullable
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(@Nullable String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Infoset
    @Nullable
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Infoset
    @Nullable
    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(@Nullable String type) {
        this.type = type;
    }

    @Infoset
    @Nullable
    public String getLabel() {
        return label;
    }

    @Override
    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    @Infoset
    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public void setRequired(boolean required) {
        this.required = required;
    }

    @Infoset
    public boolean isExpansionDeferred() {
        return expansionDeferred;
    }

    @Override
    public void setExpansionDeferred(boolean expansionDeferred) {
        this.expansionDeferred = expansionDeferred;
    }

    @Infoset
    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    @Override
    public boolean isTransient() {
        // Transient here means hasId reports false. The constructor assigns no id, so a new
        // parameter stays transient until one is assigned.
        return !hasId();
    }
}
