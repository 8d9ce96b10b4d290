/*
 * Describes each entity type the server knows through its enum constants, which are fixed at
 * compile time, plus the list of mapped classes that the persistence layer fills in at startup.
 * The space-separated container names are resolved into types only on the first call to
 * getContainers. Whether a type is queryable or deletable depends only on the classes registered
 * through addImplementationClass, so both answers stay false until that registration has happened.
 * Error codes are found by looking up names built from the constant's name, and the specifier
 * methods wrap a value or an entity together with this type.
 */
package com.ralvibex.commander;

import com.ralvibex.domain.BackgroundDeletable;
import com.ralvibex.domain.Entity;
import com.ralvibex.errors.ErrorCode;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetPropertyMap;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntitySpecifierImpl;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.util.ArgumentName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.ralvibex.util.ArgumentName.*;

/**
 * The server's entity types. Each names the argument that locates an instance and the types an
 * instance is contained in, most specific first.
 */
public enum Type implements EntityType {
    /**
     * A null locator and an empty container string, as here, make isTopLevel true and
     * getContainers empty.
     */
    unknown(null, ""),
    acl(null, ""),
    /**
     * Every name in the string must be the exact name of a constant, because getContainers
     * resolves names with valueOf; an unknown name throws IllegalArgumentException on the first
     * getContainers call.
     */
    actualParameter(actualParameterName, "procedureStep schedule processStep transitionDefinition transition task flowRuntimeState"),
    agent(agentId, ""),
    application(applicationName, "project"),
    applicationTier(applicationTierName, "application"),
    artifact(artifactName, ""),
    artifactVersion(artifactVersionName, ""),
    artifactVersionUsage(null, ""),
    component(componentName, "application project"),
    credential(credentialName, "project"),
    deployer(deployerName, "release project"),
    deployerApplication(null, "deployer"),
    deployerConfiguration(null, "deployerApplication"),
    deploymentDetailsItem(null, ""),
    deploymentHistoryItem(null, ""),
    directoryProvider(providerName, ""),
    emailConfig(configName, ""),
    emailNotifier(notifierName, "procedureStep procedure processStep process stateDefinition workflowDefinition flowState flow task stage pipeline release application jobStep job"),
    entityChange(null, ""),
    eventSubscription(null, "emailNotifier"),
    environment(environmentName, "project"),
    environmentInventoryItem(null, ""),
    environmentTemplate(environmentTemplateName, "project"),
    environmentTemplateTier(environmentTemplateTierName, "environmentTemplate"),
    environmentTemplateTierMap(environmentTemplateTierMapName, "application"),
    environmentTier(environmentTierName, "environment"),
    flow(flowName, "project"),
    /**
     * The third argument true marks the container as optional, which only flowRuntime,
     * flowRuntimeState and property do.
     */
    flowRuntime(flowRuntimeId, "project", true),
    flowRuntimeState(flowRuntimeStateId, "flowRuntime", true),
    flowState(flowStateName, "flow"),
    flowTransition(flowTransitionName, "flowState"),
    formalParameter(formalParameterName, "procedureStep procedure schedule process component stateDefinition workflowDefinition flow pipeline release"),
    gate(gateType, "stage"),
    gateway(gatewayName, ""),
    group(groupName, ""),
    hook(hookName, "resourceTemplate environmentTemplate"),
    job(jobId, ""),
    jobStep(jobStepId, ""),
    license(null, ""),
    logEntry(null, ""),
    message(null, ""),
    note(noteName, "release"),
    pipeline(pipelineName, "project"),
    plugin(pluginName, ""),
    procedure(procedureName, "project"),
    procedureStep(stepName, "procedure"),
    process(processName, "component application"),
    processDependency(null, "process"),
    processStep(processStepName, "process"),
    project(projectName, ""),
    property(propertyName, "propertySheet procedureStep procedure project systemObject", true),
    propertySheet(propertySheetId, ""),
    release(releaseName, "project"),
    repository(repositoryName, ""),
    resource(resourceName, ""),
    resourcePool(resourcePoolName, ""),
    resourceUsage(null, ""),
    resourceTemplate(resourceTemplateName, "project"),
    schedule(scheduleName, "project"),
    server(null, ""),
    session(null, ""),
    setupScript(null, ""),
    snapshot(snapshotName, "application"),
    stage(stageName, "pipeline release project"),
    state(stateName, "workflow"),
    stateDefinition(stateDefinitionName, "workflowDefinition"),
    systemObject(systemObjectName, ""),
    task(taskName, "gate stage"),
    tierMap(tierMapName, "application"),
    transition(transitionName, "state"),
    transitionDefinition(transitionDefinitionName, "stateDefinition"),
    user(userName, ""),
    workflow(workflowName, "project"),
    workflowDefinition(workflowDefinitionName, "project"),
    workspace(workspaceName, ""),
    zone(zoneName, "");

    @Nullable private final ArgumentName m_locator;
    @NotNull private final String m_containerNames;
    /**
     * Stays null until the first getContainers call builds it from m_containerNames.
     */
    @Nullable private List<EntityType> m_containers;
    /**
     * A copy-on-write list lets isQueryable, isDeletable and callers iterate over a snapshot while
     * addImplementationClass inserts at startup.
     */
    @NotNull private final List<Class<? extends Entity>> m_implementationClasses = new CopyOnWriteArrayList<>();
    private final boolean m_containerOptional;

    /**
     * Types built with two arguments never have an optional container.
     */
    Type(@Nullable ArgumentName locator, @NotNull String containerNames) {
        this(locator, containerNames, false);
    }

    Type(@Nullable ArgumentName locator, @NotNull String containerNames, boolean containerOptional) {
        m_locator = locator;
        m_containerNames = containerNames;
        m_containerOptional = containerOptional;
    }

    @Override
    public boolean isContainerOptional() {
        return m_containerOptional;
    }

    @NotNull
    @Override
    public String getName() {
        return name();
    }

    @Nullable
    @Override
    public ArgumentName getLocator() {
        return m_locator;
    }

    @NotNull
    @Override
    public Collection<EntityType> getContainers() {
        // Example: "release project" becomes [release, project]; later calls return the stored
        // list.
        if (m_containers == null) {
            List<EntityType> containers = new ArrayList<>();
            for (String name : m_containerNames.split(" ")) {
                // Needed because "".split(" ") yields one empty string, and valueOf("") would
                // throw; with the check, an empty container string gives an empty list.
                if (!name.isEmpty()) {
                    containers.add(valueOf(name));
                }
            }
            m_containers = containers;
        }
        return m_containers;
    }

    @Override
    public boolean isTopLevel() {
        // Depends only on the container string, so a type with optional containers, such as
        // property, is not top-level.
        return m_containerNames.isEmpty();
    }

    /**
     * Whether findObjects may search it: every type with mapped classes.
     */
    @Override
    public boolean isQueryable() {
        // False until the persistence layer has registered at least one class for the type.
        return !m_implementationClasses.isEmpty();
    }

    /**
     * Whether deleteObjects may delete it: every type whose mapped classes the background deleter
     * deletes.
     */
    @Override
    public boolean isDeletable() {
        // The emptiness check matters because allMatch over an empty stream is true, which would
        // otherwise make every unmapped type deletable.
        return !m_implementationClasses.isEmpty()
                && m_implementationClasses.stream().allMatch(BackgroundDeletable.class::isAssignableFrom);
    }

    @Override
    public boolean isRevisionable() {
        return false;
    }

    @NotNull
    @Override
    public List<Class<? extends Entity>> getImplementationClasses() {
        return m_implementationClasses;
    }

    /**
     * Called for each mapped class of this type as the persistence layer starts. A class comes
     * before its subclasses, so that queries over the first class find every kind of the type.
     */
    public void addImplementationClass(@NotNull Class<? extends Entity> implementationClass) {
        // A class that is already registered is ignored, so repeated registration keeps the list
        // free of duplicates.
        if (!m_implementationClasses.contains(implementationClass)) {
            // The index is the number of leading entries that are not subclasses of the new class,
            // so it lands just before its first subclass. Example: with [B] where B extends A,
            // adding A counts 0 and gives [A, B]; adding an unrelated C to [A, B] counts 2 and
            // appends it.
            m_implementationClasses.add((int) m_implementationClasses.stream()
                    .takeWhile(mapped -> !implementationClass.isAssignableFrom(mapped)).count(), implementationClass);
        }
    }

    /**
     * The properties of the type's objects by the names they are rendered under in the view.
     *
     * @param storedOnly whether to keep only the properties stored in the database
     */
    @NotNull
    public InfosetPropertyMap getInfosetPropertyMap(boolean storedOnly, @NotNull Class<?> view) {
        // Builds a new map on every call.
        return new InfosetPropertyMap(this, storedOnly, view);
    }

    @NotNull
    @Override
    public ErrorCode getDuplicateCode() {
        // For flow this tries DuplicateFlowName, then DuplicateFlow, and falls back to
        // InvalidName.
        return code("Duplicate", "Name", ErrorCodes.InvalidName);
    }

    @NotNull
    @Override
    public ErrorCode getMissingCode() {
        // With an empty suffix both candidates are the same, for example NoSuchFlow, so the lookup
        // just repeats before falling back to NoSuchEntity.
        return code("NoSuch", "", ErrorCodes.NoSuchEntity);
    }

    @NotNull
    private ErrorCode code(@NotNull String prefix, @NotNull String suffix, @NotNull ErrorCode fallback) {
        // Only the first letter is upper-cased, so "applicationTier" gives "ApplicationTier".
        String base = prefix + Character.toUpperCase(name().charAt(0)) + name().substring(1);
        for (String candidate : Arrays.asList(base + suffix, base)) {
            try {
                // valueOf throws IllegalArgumentException for a name that is not in ErrorCodes;
                // the catch moves on to the next candidate.
                return ErrorCodes.valueOf(candidate);
            } catch (IllegalArgumentException ignored) {
                // try the next form
            }
        }
        return fallback;
    }

    @NotNull
    @Override
    public EntitySpecifier specifier(@NotNull Object value) {
        // Same as the two-argument form with no parent.
        return specifier(null, value);
    }

    @NotNull
    @Override
    public EntitySpecifier specifier(@Nullable EntitySpecifier parent, @Nullable Object value) {
        // An entity is located by its id and kept in the specifier; any other value, including
        // null, is passed through as it is with no entity.
        if (value instanceof Entity) {
            return new EntitySpecifierImpl(this, null, ((Entity) value).getId(), parent, (Entity) value);
        }
        return new EntitySpecifierImpl(this, null, value, parent, null);
    }

    /**
     * As {@link #specifier(EntitySpecifier, Object)}, for a value given in the argument of that
     * name.
     */
    @NotNull
    public EntitySpecifier specifier(@Nullable EntitySpecifier parent, @NotNull ArgumentName locator,
                                     @Nullable Object value) {
        // Unlike the other overloads, which pass a null locator, this one records the argument
        // name the value came from.
        return new EntitySpecifierImpl(this, locator, value, parent, null);
    }
}
