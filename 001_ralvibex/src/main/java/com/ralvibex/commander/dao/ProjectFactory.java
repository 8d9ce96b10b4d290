/*
 * Creates and stores projects, finds them by name, renames them and deletes them with everything
 * they contain, and lists a project's contents. Deletion hands each kind of contained object to
 * its own factory, so that factory's cleanup runs, and removes the project last. As a
 * MarkedDeleter, it lets background deletion remove every project whose deletion mark is set.
 * waitForDeleteToComplete then wakes that deleter after the caller's transaction commits and
 * polls, each time in a new transaction, until the project is gone or the timeout passes. The
 * listing methods all share one query: filter by project, sort by name, and scroll forward only.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.MarkedDeleter;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.CredentialImpl;
import com.ralvibex.domain.DeployerImpl;
import com.ralvibex.domain.ComponentImpl;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentImpl;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateImpl;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowImpl;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.PipelineImpl;
import com.ralvibex.domain.PrincipalReference;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.ReleaseImpl;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.ResourceTemplateImpl;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.domain.Workflow;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.domain.WorkflowDefinitionImpl;
import com.ralvibex.domain.WorkflowImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.session.SessionAuthentication;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Triggerable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Makes, finds, renames and deletes projects.
 */
public class ProjectFactory implements MarkedDeleter {
    /**
     * Every query, store and delete in this class goes through this one Dao, so all of them work
     * in the session of the current transaction.
     */
    @Lazywired
    private Dao m_dao;
    /**
     * Used only to open a separate transaction for each poll in waitForDeleted.
     */
    @Lazywired
    private PlatformTransactionManager m_transactionManager;
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private FlowRuntimeFactory m_flowRuntimeFactory;
    /**
     * Triggered once the marking transaction commits, so that it runs while the project's mark can
     * be seen.
     */
    @Lazywired
    private Triggerable m_backgroundDeleter;
    @Lazywired
    private EnvironmentFactory m_environmentFactory;
    @Lazywired
    private EnvironmentTemplateFactory m_environmentTemplateFactory;
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;
    @Lazywired
    private WorkflowFactory m_workflowFactory;
    @Lazywired
    private ReleaseFactory m_releaseFactory;
    @Lazywired
    private PipelineFactory m_pipelineFactory;
    @Lazywired
    private FlowFactory m_flowFactory;
    @Lazywired
    private CredentialFactory m_credentialFactory;

    /**
     * Unlike the factories of the project's contents, this stores the project at once and returns
     * the stored object; whether it is tracked is left to ProjectImpl.
     */
    @NotNull
    public Project create(@NotNull String name) {
        return m_dao.store(new ProjectImpl(name));
    }

    /**
     * A new project of the name, tracked for change history or not.
     */
    @NotNull
    public Project create(@NotNull String name, boolean tracked) {
        // The tracking flag is set before store, so the project is stored with it already in
        // place.
        ProjectImpl project = new ProjectImpl(name);
        project.setTracked(tracked);
        return m_dao.store(project);
    }

    @Nullable
    public Project findByName(@NotNull String name) {
        // uniqueResult returns null when no project has the name, and that null is what rename
        // uses to decide that the name is free.
        return (Project) m_dao.criteria(ProjectImpl.class).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * @throws EcException DuplicateProjectName when another project has the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Project project, @NotNull String newName) {
        // A project renamed to its own current name skips the lookup; otherwise the lookup would
        // find the project itself and report it as a duplicate.
        if (!newName.equals(project.getName()) && findByName(newName) != null) {
            throw EcException.code(ProjectImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Project '%s' already exists", newName).build();
        }
        ((ProjectImpl) project).setName(newName);
    }

    /**
     * Deletes the project with all it contains, its jobs and its deployers among them.
     */
    public void delete(@NotNull Project project) {
        // Each kind of content is listed by a query on its project reference and deleted one
        // object at a time through its own factory. The project itself is deleted only at the end,
        // after the objects that refer to it.
        for (Object workflow : m_dao.criteria(WorkflowImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_workflowFactory.delete((Workflow) workflow);
        }
        for (Object job : m_dao.criteria(JobImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_jobFactory.delete((Job) job);
        }
        for (Object environment : m_dao.criteria(EnvironmentImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_environmentFactory.delete((Environment) environment);
        }
        for (Object template : m_dao.criteria(EnvironmentTemplateImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_environmentTemplateFactory.delete((EnvironmentTemplate) template);
        }
        for (Object template : m_dao.criteria(ResourceTemplateImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_resourceTemplateFactory.delete((ResourceTemplate) template);
        }
        // Flow runtimes are deleted in one call for the whole project, not one by one, and this
        // happens before the releases are deleted.
        m_flowRuntimeFactory.deleteAll(project);
        for (Object release : m_dao.criteria(ReleaseImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_releaseFactory.delete((Release) release);
        }
        // Deployers have no factory here and go straight to the Dao.
        for (Object deployer : m_dao.criteria(DeployerImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_dao.delete(deployer);
        }
        for (Object pipeline : m_dao.criteria(PipelineImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_pipelineFactory.delete((Pipeline) pipeline);
        }
        for (Object flow : m_dao.criteria(FlowImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_flowFactory.delete((Flow) flow);
        }
        for (Object credential : m_dao.criteria(CredentialImpl.class).add(Restrictions.eq("project", project)).list()) {
            m_credentialFactory.delete((PersistentCredential) credential);
        }
        m_dao.delete(project);
    }

    /**
     * The user that stands for the project, whose rights the project's jobs have.
     */
    @NotNull
    public PrincipalReference getProjectPrincipalReference(@NotNull String projectName) {
        // The principal is a user whose name is the fixed prefix followed by the project name, so
        // the name follows the project when it is renamed. For example, project "Build" gives the
        // prefix followed by "Build".
        return new PrincipalReference(PrincipalType.user, PrincipalType.PROJECT_PRINCIPAL_PREFIX + projectName);
    }

    @NotNull
    public Authentication createProjectPrincipalAuthentication(@NotNull Project project) {
        // Built from the same principal name as getProjectPrincipalReference, so the
        // authentication and the reference always name the same user.
        return new SessionAuthentication(getProjectPrincipalReference(project.getName()).getName(), List.of(), true);
    }

    /**
     * Deletes the projects marked for deletion.
     */
    @Override
    public boolean deleteMarked() {
        // A project counts as marked when its deleted field is non-null. All marked projects are
        // loaded first and then deleted in turn with the full cascade of delete.
        List<?> projects = m_dao.criteria(ProjectImpl.class).add(Restrictions.isNotNull("deleted")).list();
        for (Object project : projects) {
            delete((Project) project);
        }
        // Returns true when at least one project was found, and false when none were marked, which
        // tells the caller whether anything was deleted.
        return !projects.isEmpty();
    }

    @NotNull
    @Override
    public EntityType getDeletedType() {
        // The entity type that this deleter removes.
        return ProjectImpl.TYPE;
    }

    /**
     * Waits until the project is gone, each look in a transaction of its own; called within a
     * transaction, once that has committed, waking the background deleter again.
     *
     * @param timeout seconds to wait at most, or null to wait until it is
     */
    public void waitForDeleteToComplete(@Nullable Long timeout, @NotNull UUID projectId) {
        // The background deleter sees the project's mark only once the transaction commits, and is
        // woken again then.
        TransactionState.afterCommit(() -> {
            // The trigger comes first, so the deleter is already working when the polling begins.
            m_backgroundDeleter.trigger();
            try {
                waitForDeleted(timeout, projectId);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and restores the thread's interrupt flag, so
                // code further up can still see it. No error is raised.
                Thread.currentThread().interrupt();
            }
        });
    }

    private void waitForDeleted(@Nullable Long timeout, @NotNull UUID projectId) throws InterruptedException {
        // The timeout is in seconds and a null timeout means no deadline. For example, a timeout
        // of 5 gives a deadline 5000 ms from now.
        long deadline = timeout == null ? Long.MAX_VALUE : System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeout);
        TransactionTemplate transaction = new TransactionTemplate(m_transactionManager);
        // REQUIRES_NEW gives each check its own transaction, so it reads what the background
        // deleter has committed, not an object that a longer-lived session may still hold.
        transaction.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        // The loop stops when the project can no longer be loaded or the deadline has passed. If
        // it times out, the method simply returns with no error, so callers can't tell a timeout
        // from a finished delete.
        while (transaction.execute(status -> m_dao.get(ProjectImpl.class, projectId)) != null
                && System.currentTimeMillis() < deadline) {
            // The project is checked every 100 ms, so a finished delete is noticed within roughly
            // that long.
            Thread.sleep(100);
        }
    }

    /**
     * The project's applications in name order, with the copies its snapshots keep when asked to.
     */
    @NotNull
    public ResultsIterator<Application> findApplications(@NotNull Context<?> context, @NotNull Project project,
                                                         boolean includeEntityRevisions) {
        // Applications whose revisionId is set are the copies that snapshots keep, and live
        // applications have no revisionId.
        Criteria criteria = m_dao.criteria(ApplicationImpl.class).add(Restrictions.eq("project", project));
        if (!includeEntityRevisions) {
            // Without this filter, the live applications and their snapshot copies come back
            // together in one name-sorted stream.
            criteria.add(Restrictions.isNull("revisionId"));
        }
        return new ScrollableResultsIterator<>(criteria.addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The project's master components in name order.
     */
    @NotNull
    public ResultsIterator<Component> findComponents(@NotNull Context<?> context, @NotNull Project project) {
        // All components whose project is this one, in name order, through the shared helper.
        return findInProject(ComponentImpl.class, project);
    }

    /**
     * The project's procedures in name order.
     */
    @NotNull
    public ResultsIterator<Procedure> findProcedures(@NotNull Context<?> context, @NotNull Project project) {
        return findInProject(ProcedureImpl.class, project);
    }

    /**
     * The project's environments in name order.
     */
    @NotNull
    public ResultsIterator<Environment> findEnvironments(@NotNull Context<?> context, @NotNull Project project) {
        return findInProject(EnvironmentImpl.class, project);
    }

    /**
     * The project's environment templates in name order.
     */
    @NotNull
    public ResultsIterator<EnvironmentTemplate> findEnvironmentTemplates(@NotNull Context<?> context,
                                                                         @NotNull Project project) {
        return findInProject(EnvironmentTemplateImpl.class, project);
    }

    /**
     * The project's flows in name order.
     */
    @NotNull
    public ResultsIterator<Flow> findFlows(@NotNull Context<?> context, @NotNull Project project) {
        return findInProject(FlowImpl.class, project);
    }

    /**
     * The project's pipelines in name order.
     */
    @NotNull
    public ResultsIterator<Pipeline> findPipelines(@NotNull Context<?> context, @NotNull Project project) {
        return findInProject(PipelineImpl.class, project);
    }

    /**
     * The project's resource templates in name order.
     */
    @NotNull
    public ResultsIterator<ResourceTemplate> findResourceTemplates(@NotNull Context<?> context, @NotNull Project project) {
        return findInProject(ResourceTemplateImpl.class, project);
    }

    @NotNull
    private <T> ResultsIterator<T> findInProject(@NotNull Class<?> type, @NotNull Project project) {
        // The type parameter T is not checked against the class that is passed in, so each caller
        // must pass the implementation class of the type it returns. The forward-only scroll lets
        // callers walk the results once, in order, without loading them all at once.
        return new ScrollableResultsIterator<>(m_dao.criteria(type).add(Restrictions.eq("project", project))
                .addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The project's schedules in name order.
     */
    @NotNull
    public ResultsIterator<Schedule> findSchedules(@NotNull Context<?> context, @NotNull Project project) {
        // Schedules use the same project and name query as every other kind of content.
        return findInProject(ScheduleImpl.class, project);
    }

    /**
     * The project's workflow definitions in name order.
     */
    @NotNull
    public ResultsIterator<WorkflowDefinition> findWorkflowDefinitions(@NotNull Context<?> context, @NotNull Project project) {
        return findInProject(WorkflowDefinitionImpl.class, project);
    }

    /**
     * The project's workflows in name order.
     */
    @NotNull
    public ResultsIterator<Workflow> findWorkflows(@NotNull Context<?> context, @NotNull Project project) {
        return findInProject(WorkflowImpl.class, project);
    }
}
