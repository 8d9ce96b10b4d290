package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessContainer;
import com.ralvibex.domain.ProcessImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.UUID;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes the processes of applications and components.
 */
public class ProcessFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ApplicationFactory m_applicationFactory;

    /**
     * A new process of the application or component, not stored yet.
     */
    @NotNull
    public Process create(@NotNull ProcessContainer container, @NotNull String name) {
        Process process = new ProcessImpl(container, name);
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

    public void delete(@NotNull Process process) {
        ((ProcessImpl) process).getContainer().getProcesses().remove(process.getName());
    }
}
