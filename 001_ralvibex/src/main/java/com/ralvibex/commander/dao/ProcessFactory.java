package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessContainer;
import com.ralvibex.domain.ProcessImpl;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.domain.TierMap;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes the processes of applications and components.
 */
public class ProcessFactory extends DefaultEntityFactory<Process> {
    @NotNull private final Dao m_dao;
    @Lazywired
    private ApplicationFactory m_applicationFactory;

    public ProcessFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.process, dao, systemObjectFactory);
        m_dao = dao;
    }

    /**
     * The process of that name or id in the application or component; a component that refers to a
     * master component has the master's processes.
     */
    @Nullable
    @Override
    public Process find(@Nullable Entity container, @NotNull Object value) {
        Component master = container instanceof Component ? ((Component) container).getRefComponent() : null;
        return super.find(master != null ? master : container, value);
    }

    /**
     * The process of the id, given as text, or null.
     *
     * @throws IllegalArgumentException when the text is no id
     */
    @Nullable
    public Process findById(@NotNull String id) {
        return findById(UUID.fromString(id));
    }

    /**
     * A new process of the application or component, not stored yet.
     */
    @NotNull
    public Process create(@NotNull ProcessContainer container, @NotNull String name) {
        Process process = new ProcessImpl(container, name);
        m_dao.assignKey(process);
        container.getProcesses().put(name, process);
        return process;
    }

    /**
     * Gives a new process of an application its deployment settings.
     */
    public void createPropertiesOnProcess(@NotNull Context<?> context, @NotNull Process process) {
        m_applicationFactory.createDeployProperties(process);
    }

    /**
     * The processes of the application or component in name order.
     */
    @NotNull
    public ResultsIterator<Process> findProcesses(@NotNull Context<?> context, @NotNull ProcessContainer container) {
        return new ScrollableResultsIterator<>(m_dao.criteria(ProcessImpl.class)
                .add(Restrictions.eq(container instanceof Application ? "application" : "component", container))
                .addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The schedules that run the application's process with the tier map, in name order.
     */
    @NotNull
    public ResultsIterator<Schedule> findSchedules(@NotNull Context<?> context, @NotNull Process process,
                                                   @NotNull Application application, @NotNull TierMap tierMap) {
        return new ScrollableResultsIterator<>(m_dao.criteria(ScheduleImpl.class).add(Restrictions.eq("project", application.getProject()))
                .add(Restrictions.eq("applicationName", application.getName())).add(Restrictions.eq("processName", process.getName()))
                .add(Restrictions.eq("tierMapName", tierMap.getName())).addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * @throws EcException when the container has a process of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Process process, @NotNull String newName) {
        ProcessContainer container = ((ProcessImpl) process).getContainer();
        if (!newName.equals(process.getName()) && container.getProcess(newName) != null) {
            throw EcException.code(ProcessImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Process '%s' already exists in %s '%s'", newName, container.getEntityType().getName(),
                            container.getName())
                    .build();
        }
        container.getProcesses().remove(process.getName());
        ((ProcessImpl) process).setName(newName);
        container.getProcesses().put(newName, process);
    }

    /**
     * The default value of the parameter of an application process that gives the version of the
     * component it deploys: a reference, expanded when the process runs, to the content field of
     * the component, or of the master component it refers to, that holds the version.
     */
    @NotNull
    public String getVersionDeployParamValue(@NotNull Context<?> context, @NotNull String projectName,
                                             @NotNull String applicationName, @NotNull String componentName,
                                             @NotNull Component component, @NotNull String versionIdentifier) {
        Component master = component.getRefComponent();
        String path = master == null
                ? "/projects/" + projectName + "/applications/" + applicationName + "/components/" + componentName
                : "/projects/" + master.getProject().getName() + "/components/" + master.getName();
        return "$[" + path + "/" + DeployProperties.DEPLOY_CONTENT_ROOT_PROP.getValue() + "/" + versionIdentifier + "]";
    }

    /**
     * The process of the name of the application with the id (a snapshot's copy when the revision
     * is given), else of a master component of the project.
     */
    @Nullable
    public Process findByName(@Nullable String projectName, @Nullable UUID applicationId, @Nullable UUID revisionId,
                              @NotNull String processName) {
        if (applicationId != null) {
            Application application = revisionId != null ? m_applicationFactory.findByRevisionId(revisionId)
                    : m_dao.get(ApplicationImpl.class, applicationId);
            return application == null ? null : application.getProcess(processName);
        }
        return (Process) m_dao.criteria(ProcessImpl.class).createAlias("component", "component")
                .createAlias("component.project", "project").add(Restrictions.eq("project.name", projectName))
                .add(Restrictions.eq("name", processName)).setMaxResults(1).uniqueResult();
    }

    /**
     * Orders the process's steps so that each comes after the steps it depends on, keeping their
     * order otherwise.
     *
     * @throws EcException InvalidArgument when steps depend on each other in a circle
     */
    public void updateProcessStepIndex(@NotNull Process process) {
        List<ProcessStep> steps = process.getProcessSteps();
        List<ProcessStep> ordered = new ArrayList<>();
        Set<UUID> placed = new HashSet<>();
        while (ordered.size() < steps.size()) {
            ProcessStep next = steps.stream().filter(step -> !placed.contains(step.getId())
                    && process.getProcessDependencies().stream().noneMatch(dependency -> dependency.getTarget().getId()
                    .equals(step.getId()) && !placed.contains(dependency.getSource().getId()))).findFirst().orElse(null);
            if (next == null) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .message("The steps of process '%s' depend on each other in a circle", process.getName()).build();
            }
            ordered.add(next);
            placed.add(next.getId());
        }
        if (!ordered.equals(steps)) {
            steps.clear();
            steps.addAll(ordered);
        }
    }

    /**
     * Checks that the tier map maps the application tier each step of the process runs on.
     *
     * @param mappings the projects of the mapped application tiers, by tier name
     * @throws EcException InvalidArgument for a step on a tier the map does not map
     */
    public void validate(@NotNull Context<?> context, @NotNull Process process, @NotNull Map<String, String> mappings) {
        for (ProcessStep step : process.getProcessSteps()) {
            ApplicationTier tier = step.getApplicationTier();
            if (tier != null && !tier.getOwningProject().getName().equals(mappings.get(tier.getName()))) {
                throw EcException.code(ErrorCodes.InvalidArgument)
                        .message("Process step '%s' runs on application tier '%s', which the tier map does not map",
                                step.getName(), tier.getName()).build();
            }
        }
    }

    public void delete(@NotNull Process process) {
        ((ProcessImpl) process).getContainer().getProcesses().remove(process.getName());
    }
}
