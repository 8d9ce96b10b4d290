package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.ApplicationTierImpl;
import com.ralvibex.domain.DeployProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityRevision;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.ScheduleImpl;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.SnapshotImpl;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.UUID;

import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes applications. An application is found by its name among the
 * applications of its project, not among the copies its snapshots keep.
 */
public class ApplicationFactory extends DefaultEntityFactory<Application> {
    @NotNull private final Dao m_dao;
    @Lazywired
    private EnvironmentTemplateTierMapFactory m_environmentTemplateTierMapFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    @Lazywired
    private TierMapFactory m_tierMapFactory;

    public ApplicationFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.application, dao, systemObjectFactory);
        m_dao = dao;
    }

    @Nullable
    @Override
    public Application find(@Nullable Entity container, @NotNull Object value) {
        if (value instanceof UUID) {
            return super.find(container, value);
        }
        Criteria criteria = m_dao.criteria(ApplicationImpl.class).add(Restrictions.eq("name", value.toString()))
                .add(Restrictions.isNull("revisionId"));
        if (container != null) {
            criteria.add(Restrictions.eq("project", container));
        }
        return (Application) criteria.uniqueResult();
    }

    /**
     * A new application in the project, not stored yet.
     */
    @NotNull
    public Application create(@NotNull Project project, @NotNull String name) {
        Application application = new ApplicationImpl(project, name);
        m_dao.assignKey(application);
        ((ProjectImpl) project).getApplications().add(application);
        return application;
    }

    /**
     * Gives a new application its properties: the counter of its jobs and its deployment settings.
     */
    public void createPropertiesOnApplication(@NotNull Context<?> context, @NotNull Application application) {
        createDeployProperties(application);
        m_propertySheetFactory.add(application.getPropertySheet(), new StringPropertyImpl("jobCounter", "0"));
    }

    /**
     * Gives the object, which deploy notifiers may watch, its sheet of deployment settings, with no
     * notifier yet.
     */
    public void createDeployProperties(@NotNull PropertySheetContainer container) {
        m_dao.assignKey(container);
        PropertySheet sheet = container.getPropertySheet() != null ? container.getPropertySheet()
                : m_propertySheetFactory.create(container);
        PropertySheetPropertyImpl deploy = new PropertySheetPropertyImpl(DeployProperties.DEPLOY_ROOT_PROP.getValue(),
                sheet.getPropertySheetOwner());
        m_propertySheetFactory.add(sheet, deploy);
        m_propertySheetFactory.add(deploy.getPropertySheet(),
                new StringPropertyImpl(DeployProperties.NOTIFIER_STATUS_PROP.getValue(), "0"));
    }

    /**
     * The application of that name in the project, or the copy of it that keeps the revision.
     *
     * @param revisionId the id of a revision of the application, or null for the application
     */
    @Nullable
    public Application findByName(@NotNull String projectName, @NotNull String name, @Nullable UUID revisionId) {
        Project project = m_projectFactory.findByName(projectName);
        if (project == null) {
            return null;
        }
        if (revisionId == null) {
            return find(project, name);
        }
        Application copy = findByRevisionId(revisionId);
        return copy != null && copy.getProject().equals(project) && copy.getName().equals(name) ? copy : null;
    }

    /**
     * The copy of an application of the project that keeps the revision, or null.
     */
    @Nullable
    public Application findByProjectAndRevisionId(@NotNull String projectName, @NotNull UUID revisionId) {
        Application copy = findByRevisionId(revisionId);
        return copy != null && copy.getProject().getName().equals(projectName) ? copy : null;
    }

    /**
     * The copy of an application that keeps the revision, or null.
     */
    @Nullable
    public Application findByRevisionId(@NotNull UUID revisionId) {
        return (Application) m_dao.criteria(ApplicationImpl.class).add(Restrictions.eq("revisionId", revisionId))
                .uniqueResult();
    }

    /**
     * The application's snapshots in name order.
     */
    @NotNull
    public ResultsIterator<Snapshot> findSnapshots(@NotNull Context<?> context, @NotNull Application application) {
        return new ScrollableResultsIterator<>(m_dao.criteria(SnapshotImpl.class).add(Restrictions.eq("application", application))
                .addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The schedules that run the application's processes, in name order.
     */
    @NotNull
    public ResultsIterator<Schedule> findSchedules(@NotNull Context<?> context, @NotNull Application application) {
        return new ScrollableResultsIterator<>(m_dao.criteria(ScheduleImpl.class).add(Restrictions.eq("project", application.getProject()))
                .add(Restrictions.eq("applicationName", application.getName())).addOrder(Order.asc("name"))
                .scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * The application's tiers in name order.
     */
    @NotNull
    public ResultsIterator<ApplicationTier> findTiers(@NotNull Context<?> context, @NotNull Application application) {
        return new ScrollableResultsIterator<>(m_dao.criteria(ApplicationTierImpl.class)
                .add(Restrictions.eq("application", application)).addOrder(Order.asc("name")).scroll(ScrollMode.FORWARD_ONLY));
    }

    /**
     * @throws EcException DuplicateApplicationName when the project has an application of the new
     *                     name
     */
    public void rename(@NotNull Context<?> context, @NotNull Application application, @NotNull String newName) {
        if (!newName.equals(application.getName()) && find(application.getProject(), newName) != null) {
            throw EcException.code(ApplicationImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Application '%s' already exists in project '%s'", newName, application.getProject().getName())
                    .build();
        }
        ((ApplicationImpl) application).setName(newName);
    }

    /**
     * Deletes every application as {@link #delete} does, a full import's first step.
     */
    @Override
    public int deleteAll() {
        return deleteAll(this::delete);
    }

    /**
     * Deletes the application with all it holds, and the copies its snapshots keep.
     */
    public void delete(@NotNull Application application) {
        // The maps go first: their mappings name the tiers that the application's delete takes.
        new ArrayList<>(((ApplicationImpl) application).getTierMaps().values()).forEach(m_tierMapFactory::delete);
        new ArrayList<>(((ApplicationImpl) application).getEnvTemplateTierMaps().values())
                .forEach(m_environmentTemplateTierMapFactory::delete);
        for (EntityRevision revision : new ArrayList<>(((ApplicationImpl) application).getEntityRevisions())) {
            Application copy = findByRevisionId(revision.getId());
            if (copy != null) {
                delete(copy);
            }
        }
        ((ProjectImpl) application.getProject()).getApplications().remove(application);
    }
}
