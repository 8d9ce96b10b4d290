/*
 * Persists a named e-mail notifier and its settings. It is owned by a container through one of
 * eight nullable many-to-one fields, one per container type. The constructor sets every field
 * whose type the container is an instance of and nulls the rest, and getContainer later recovers
 * the owner by taking the first non-null field. Users' and groups' subscriptions hang off the
 * notifier and are saved, deleted and orphan-removed with it, and the inherited property sheet
 * backs getProperty.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An e-mail notifier, held by one of the containers it has a field for.
 */
@javax.persistence.Entity(name = "EmailNotifier")
@Table(name = "ec_email_notifier")
public class EmailNotifierImpl extends AbstractPropertySheetContainer implements EmailNotifier {
    public static final EntityType TYPE = Type.emailNotifier;

    @Column(nullable = false)
    private String name;
    /**
     * Each owner field links to a container table; which ones are set is decided by the
     * constructor alone, since no setter changes them.
     */
    @ManyToOne(targetEntity = ProcedureImpl.class)
    private Procedure procedure;
    @ManyToOne(targetEntity = ProcedureStepImpl.class)
    private ProcedureStep procedureStep;
    @ManyToOne(targetEntity = ApplicationImpl.class)
    private Application application;
    @ManyToOne(targetEntity = ProcessImpl.class)
    private Process process;
    @ManyToOne(targetEntity = ProcessStepImpl.class)
    private ProcessStep processStep;
    @ManyToOne(targetEntity = JobImpl.class)
    private Job job;
    @ManyToOne(targetEntity = JobStepImpl.class)
    private JobStep jobStep;
    @ManyToOne(targetEntity = FlowStateImpl.class)
    private FlowState flowState;
    /**
     * Condition, description, destinations and template are large objects with no fixed length.
     */
    @Lob
    @Column(name = "notifier_condition")
    private String condition;
    @Lob
    private String description;
    @Lob
    private String destinations;
    private String emailConfigName;
    /**
     * Stored by constant name, so renaming an EventType constant breaks existing rows.
     */
    @Enumerated(EnumType.STRING)
    private EventType eventType;
    @Lob
    private String formattingTemplate;
    /**
     * The subscription's notifier field owns the link. Cascade ALL with orphan removal means a
     * subscription removed from this list is deleted, and saving or deleting the notifier does the
     * same to its subscriptions.
     */
    @OneToMany(targetEntity = EventSubscriptionImpl.class, mappedBy = "notifier", cascade = CascadeType.ALL,
            orphanRemoval = true)
    private List<EventSubscription> subscriptions = new ArrayList<>();

    /**
     * No-argument constructor for JPA loading.
     */
    protected EmailNotifierImpl() {
    }

    /**
     * @param container a procedure, procedure step, application, process, process step, job, job
     *                  step or flow state
     */
    public EmailNotifierImpl(@NotNull EmailNotifierContainer container, @NotNull String name) {
        this.name = name;
        // Each test is independent, so a container that is an instance of two of these types sets
        // both fields, and a container of none of them sets none, after which getContainer throws.
        procedure = container instanceof Procedure ? (Procedure) container : null;
        procedureStep = container instanceof ProcedureStep ? (ProcedureStep) container : null;
        application = container instanceof Application ? (Application) container : null;
        process = container instanceof Process ? (Process) container : null;
        processStep = container instanceof ProcessStep ? (ProcessStep) container : null;
        job = container instanceof Job ? (Job) container : null;
        jobStep = container instanceof JobStep ? (JobStep) container : null;
        flowState = container instanceof FlowState ? (FlowState) container : null;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @Infoset(name = "notifierName")
    @NotNull
    @Override
    public String getName() {
        return name;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    @Override
    public EmailNotifierContainer getContainer() {
        // Searches in declaration order: procedure, procedure step, application, process, process
        // step, job, job step, flow state. With no field set, orElseThrow raises
        // NoSuchElementException, so a result comes back only for notifiers built with, or loaded
        // with, one of these containers.
        return (EmailNotifierContainer) Stream.of(procedure, procedureStep, application, process, processStep, job, jobStep, flowState)
                .filter(Objects::nonNull).findFirst().orElseThrow();
    }

    @Nullable
    public Procedure getProcedure() {
        return procedure;
    }

    @Nullable
    public ProcedureStep getProcedureStep() {
        return procedureStep;
    }

    @Nullable
    public Application getApplication() {
        return application;
    }

    @Nullable
    public Process getProcess() {
        return process;
    }

    @Nullable
    public ProcessStep getProcessStep() {
        return processStep;
    }

    @Nullable
    public Job getJob() {
        return job;
    }

    @Nullable
    public JobStep getJobStep() {
        return jobStep;
    }

    @Nullable
    public FlowState getFlowState() {
        return flowState;
    }

    @Nullable
    @Override
    public Property<?> getProperty(@NotNull String name) {
        // Null when the notifier has no property sheet yet, rather than failing on it.
        PropertySheet sheet = getPropertySheet();
        return sheet == null ? null : sheet.getProperty(name);
    }

    @Infoset
    @Nullable
    @Override
    public String getCondition() {
        return condition;
    }

    @Override
    public void setCondition(@Nullable String condition) {
        this.condition = condition;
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
    public String getDestinations() {
        return destinations;
    }

    @Override
    public void setDestinations(@Nullable String destinations) {
        this.destinations = destinations;
    }

    /**
     * Exported as configName, the same name EmailConfigImpl's own name is exported under.
     */
    @Infoset(name = "configName")
    @Nullable
    @Override
    public String getEmailConfigName() {
        return emailConfigName;
    }

    @Override
    public void setEmailConfigName(@Nullable String emailConfigName) {
        this.emailConfigName = emailConfigName;
    }

    @Infoset
    @Nullable
    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public void setEventType(@Nullable EventType eventType) {
        this.eventType = eventType;
    }

    @Infoset
    @Nullable
    @Override
    public String getFormattingTemplate() {
        return formattingTemplate;
    }

    @Override
    public void setFormattingTemplate(@Nullable String formattingTemplate) {
        this.formattingTemplate = formattingTemplate;
    }

    /**
     * The users' and groups' subscriptions to the notifier.
     */
    @NotNull
    public List<EventSubscription> getSubscriptions() {
        // The live list. The subscription's notifier side owns the link, so a subscription added
        // here must also point at this notifier to be stored as its subscription.
        return subscriptions;
    }
}
