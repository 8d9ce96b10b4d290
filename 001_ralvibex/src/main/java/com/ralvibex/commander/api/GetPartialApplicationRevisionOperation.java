/*
 * Builds a reduced snapshot of an application as it stood at a given audit revision. perform loads
 * the current application only for its UUID, then asks the Hibernate Envers audit reader for that
 * entity at the requested revision. It copies the entity's id, name, components and processes into
 * a PartialApplication. It then collects, for each application process and each resolved
 * component's processes, the revision that getMaxChangeHistoryRevisionLeGivenRevision returns for
 * the requested number, plus artifact name and version for components that have artifact
 * properties. The whole run is timed and the elapsed time is logged.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.commander.dao.ProjectFactoryImpl;
import com.ralvibex.dao.ChangeHistoryRevisionFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationRevision;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentArtifactDetails;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityChange;
import com.ralvibex.domain.EntityChangeRevision;
import com.ralvibex.domain.PartialApplication;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.hibernate.envers.AuditReader;
import org.hibernate.envers.query.AuditEntity;
import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Returns partial application object for snapshot creation",
        mode = CrudMode.READ)
@Permission(type = EntityChange.class, privilege = Privilege.read)
@RestMapping(
        resource = "application",
        value = "/projects/{projectName}/applications/{applicationName}/revisionNumber/{revisionNumber}/partial")
public class GetPartialApplicationRevisionOperation
        extends EntityCrudSupport<ApplicationChangeRevisionArguments, ApplicationRevision> {

    /**
     * Receives the elapsed-time entry written by the timer in perform.
     */
    private static final Log log = LogFactory.getLog(GetPartialApplicationRevisionOperation.class);
    @Lazywired
    private ApplicationContext m_applicationContext;
    @Lazywired
    private ChangeHistoryRevisionFactory m_changeHistoryRevisionFactory;
    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;
    @Lazywired
    private ComponentFactory m_componentFactory;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ProjectFactoryImpl m_projectFactory;

    public GetPartialApplicationRevisionOperation() {
        super(ApplicationChangeRevisionArguments.class);
    }

    /**
     * @see com.ralvibex.operation.OperationPart#perform(com.ralvibex.operation.OperationContext)
     */
    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ApplicationChangeRevisionArguments, ApplicationRevision> context)
            throws InterruptedException {
        assert context != null;

        // Started before super.perform, so the logged time covers the base class work too. The
        // outer finally logs it even when an exception escapes.
        Timer timer = new Timer("perform.getPartialApplicationRevision");
        try {
            super.perform(context);

            ApplicationChangeRevisionArguments args =
                    context.getArguments();
            // The current application supplies only the UUID; all revision data comes from the
            // audit query below.
            Application application = m_entityLocator.loadRequired(context);
            UUID appId = application.getUUID();
            Integer revisionNumber = args.getRevisionNumber();
            assert revisionNumber != null;

            // Resolves the implementation class for the entity name "application", which Envers
            // needs to query its audit records.
            Class<? extends Entity> entityClass = EntityUtil.getEntityImplementationClassByEntityName(
                    "application");


            List<Entity> entityList;
            try {
                // Comment checking is suppressed only around the audit query, and the finally
                // block restores it even if the query throws. The query sets a comment with the
                // same text.
                m_dao.suppressCommentChecking("PartialApplicationRevisionOperation - " +
                        "getPartialApplicationRevision");
                // Restricts the audit query to this application's id at the requested revision and
                // caps it at one row.
                entityList = (getAuditReader().createQuery().forEntitiesAtRevision(entityClass,
                        revisionNumber)
                        .setComment("PartialApplicationRevisionOperation - getPartialApplicationRevision")
                        .add(AuditEntity.id().eq(appId))
                        .setMaxResults(1))
                        .getResultList();
            } finally {
                m_dao.restoreCommentChecking();
            }

            // No row means the application has no audit state at that revision. The error reports
            // the UUID and the revision number.
            if (CollectionUtil.isEmpty(entityList)) {
                throw EcException.code(ErrorCodes.InvalidObjectId)
                        .location(context.getArgumentSource(ArgumentName.objectId))
                        .message("%s: objectId: %s, objectType: %s, revisionNumber: %s",
                                "Application not found",
                                appId,
                                "application:",
                                revisionNumber).build();
            }

            Application app = (Application) entityList.get(0);
            ApplicationRevision appRev = new ApplicationRevision();
            // Carries only the id, name, components and processes of the audited application, not
            // the full entity.
            PartialApplication partialApp = new PartialApplication(app.getId(), app.getName());
            partialApp.setComponents(app.getComponents());
            partialApp.setProcesses(app.getProcesses());
            appRev.setApplication(partialApp);

            Set<EntityChangeRevision> appProcessRevisions = new HashSet<>();
            // Get Application Process revisions
            if (app.getProcesses() != null) {
                for (com.ralvibex.domain.Process process : app.getProcesses().values()) {
                    // Each process is paired with its change-history revision for the requested
                    // number; the HashSet drops pairs that compare equal.
                    appProcessRevisions.add(new EntityChangeRevision(process,
                            m_changeHistoryRevisionFactory.getMaxChangeHistoryRevisionLeGivenRevision
                                    (process, revisionNumber)));
                }
                appRev.setApplicationProcessRevisions(appProcessRevisions);
            }

            if (app.getComponents() != null) {
                Set<EntityChangeRevision> compProcessRevisions = new HashSet<>();
                Set<ComponentArtifactDetails> componentArtifactDetails = new HashSet<>();
                // Get each Component Process revisions
                for (Component component : app.getComponents().values()) {
                    // Artifact details are added only when the factory returns properties. A
                    // missing "artifactName" or "artifactVersion" key yields null through Map.get.
                    Map<String, String> artifactProperties = m_componentFactory.
                            getComponentArtifactProperties(component);
                    if (!artifactProperties.isEmpty()) {
                        componentArtifactDetails.add(
                                new ComponentArtifactDetails(component,
                                        artifactProperties.get("artifactName"),
                                        artifactProperties.get("artifactVersion"))
                        );
                    }
                    // Artifact properties are read from the component before this reassignment,
                    // while the processes come from the resolved component.
                    component = m_componentFactory.resolveComponent(component);
                    if (component.getProcesses() != null) {
                        for (com.ralvibex.domain.Process compProcess : component.getProcesses().values()) {
                            compProcessRevisions.add(new EntityChangeRevision(compProcess,
                                    m_changeHistoryRevisionFactory.getMaxChangeHistoryRevisionLeGivenRevision
                                            (compProcess, revisionNumber)));
                        }
                    }
                }
                appRev.setComponentProcessRevisions(compProcessRevisions);
                appRev.setComponentArtifactDetails(componentArtifactDetails);
            }
            // The revision is exported through the Export view, and a
            // PartialApplicationRevisionListener is attached to the outcome.
            context.setOutcome(new SuccessWithResult<>(
                    appRev,
                    InfosetViews.Export.class,
                    new PartialApplicationRevisionListener()));
        } finally {
            timer.logElapsed(log);
        }
    }

    /**
     * Callers get a non-null reader, which the assertion checks when assertions are enabled.
     */
    @NotNull
    protected AuditReader getAuditReader() {
        AuditReader auditReader = m_changeTrackingHelper.getAuditReader();
        assert auditReader != null;

        return auditReader;
    }
}
