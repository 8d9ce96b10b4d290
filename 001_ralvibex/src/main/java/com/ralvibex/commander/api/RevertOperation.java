/*
 * Restores one application, procedure, procedure step, state definition or workflow definition
 * from its audit history. validateArguments rejects the request when auditing is off, when the
 * type name is unknown or not on the allowed list, or when the given revision is pruned. perform
 * first checks three things: that the revision holds the object, that its old name would not clash
 * with a sibling, and that an application has no snapshots. It then runs the chained export
 * operation into a temporary XML file and the chained import operation on that same file. The
 * session is cleared after the import, and the temporary file is deleted in a finally block.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.ChangeHistoryRevisionFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ChangeHistoryRevision;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.SnapshotContainer;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.Step;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.persistence.EntityUtil;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SafeMode;
import com.ralvibex.util.SuccessWithoutResult;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.hibernate.envers.query.AuditEntity;
import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

/**
 * A {@code RevertOperation} object reverts data to a previous state.
 */
@Api(description = "Revert data to a previous state")
@NoLicenseRequired
@Permission(privilege = Privilege.execute, type = SystemObject.class, systemType = "admin")
@RestMapping(method = HttpMethod.POST, value = "/objects", parameters = "request=revert", resource = "object")
public class RevertOperation extends ApiOperationSupport<RevertOperationArguments, Void> {

    /**
     * Only these types pass validateArguments, and checkPotentialNameCollisions has one branch for
     * each of them to find the container whose names must stay distinct.
     */
    private static final List<EntityType> ALLOWED_ENTITY_TYPES = Arrays.asList(Type.application, Type.procedure, Type.procedureStep, Type.stateDefinition, Type.workflowDefinition);

    private static final Log log = LogFactory.getLog(RevertOperation.class);

    /**
     * Used to suppress comment checking around the export, to look up the current object, and to
     * clear the session after the import.
     */
    @Lazywired
    private Dao m_dao;

    /**
     * Chained first in perform and writes the file that m_importOperation reads, so the two must
     * run in that order.
     */
    @Lazywired
    private Operation<?, ?> m_exportOperation;

    @Lazywired
    private Operation<?, ?> m_importOperation;

    @Lazywired
    private DatabaseProperties m_databaseProperties;

    /**
     * Supplies the audit reader that loads the entity as it stood at the requested revision.
     */
    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;

    /**
     * Looks up the requested revision so that a pruned one is rejected before anything runs.
     */
    @Lazywired
    private ChangeHistoryRevisionFactory m_changeHistoryRevisionFactory;

    public RevertOperation() {
        super(RevertOperationArguments.class);
        setMode(CrudMode.NONE);
    }

    /**
     * Both checks run before the try block, so a rejected request throws before any temporary file
     * is created.
     */
    @Transactional
    @Override
    public void perform(@NotNull OperationContext<RevertOperationArguments, Void> context) throws InterruptedException {
        super.perform(context);
        // Besides the name check, this throws InvalidObjectId when the revision holds no object
        // with the given id.
        checkPotentialNameCollisions(context);
        checkApplicationSnapshots(context);

        File tempFile = null;
        try {
            // An IOException here is reported with the IOException error code in the catch below.
            tempFile = File.createTempFile("revert-export", ".xml");
            // This is a fallback in case the delete in the finally block fails.
            tempFile.deleteOnExit();
            if (log.isDebugEnabled()) {
                log.debug("Export file: %s", tempFile);
            }

            try {
                // The restore sits in a finally block, so a failed export does not leave comment
                // checking suppressed for the rest of the transaction.
                m_dao.suppressCommentChecking("revert.export");
                // The file is written uncompressed to the absolute path that the import below
                // reads.
                context.chain(m_contextFactory, m_exportOperation)
                        .addArgument(ArgumentName.fileName, tempFile.getAbsolutePath())
                        .addArgument(ArgumentName.compress, false)
                        .addArgument(ArgumentName.safeMode, SafeMode.none)
                        .performAndThrow();
            }
            finally {
                m_dao.restoreCommentChecking();
            }

            // performAndThrow turns an import failure into an exception, so the session clear and
            // the success outcome are skipped when the import fails.
            context.chain(m_contextFactory, m_importOperation)
                    .addArgument(ArgumentName.fileName, tempFile.getAbsolutePath())
                    .addArgument(ArgumentName.force, true)
                    .addArgument(ArgumentName.preserveNames, true)
                    .performAndThrow();
            // The import wrote through a session of its own: this one forgets what it loaded for
            // the export, so that the next request of the batch reads the reverted object.
            m_dao.clear();
            // The outcome is set only after both chained operations have completed without
            // throwing.
            context.setOutcome((Outcome) new SuccessWithoutResult());
        } catch (IOException e) {
            throw EcException.code(ErrorCodes.IOException).cause(e).message("Couldn't create temp file: %s", e.getMessage()).build();
        } finally {
            // Deletion is attempted on every path once the file exists. A failure is only logged,
            // because the outcome is already decided.
            if (tempFile != null && !tempFile.delete()) {
                log.warn("Unable to delete temp file %s", tempFile);
            }
        }

    }

    @Override
    public void validateArguments(@NotNull OperationContext<RevertOperationArguments, Void> context) throws InterruptedException {
        super.validateArguments(context);

        // Reverting reads past state from the audit history, so without auditing there is nothing
        // to restore from.
        if (!Boolean.valueOf(m_databaseProperties.getAuditingEnabled())) {
            throw EcException.code(ErrorCodes.AuditingDisabled)
                              .message("Auditing disabled. Revert operation is not possible.")
                              .build();
        }

        String objectType = context.getArguments().getObjectType();
        // An unknown type name gives NoSuchEntity. A known type that is not allowed gives
        // UnsupportedType below, with a message listing the names of the allowed types.
        if (EntityTypeRegistry.fromName(objectType) == null) {
            throw EcException.code(ErrorCodes.NoSuchEntity).location(context.getArgumentSource(ArgumentName.objectType))
                              .message("The specified object type '%s' is invalid", objectType).build();
        }

        EntityType type = EntityTypeRegistry.fromName(objectType);
        if(!ALLOWED_ENTITY_TYPES.contains(type)) {
            throw EcException.code(ErrorCodes.UnsupportedType).location(context.getArgumentSource(ArgumentName.objectType))
                              .message("Only the following types of objects may be reverted: "
                                             + Joiner.on(", ").join(Collections2.transform(ALLOWED_ENTITY_TYPES, new Function<EntityType, String>() {
                                                 @Override
                                                 public String apply(EntityType allowedType) {
                                                     return allowedType.getName();
                                                 }
                                             }))).build();
        }

        // A null number, or one for which the factory returns no revision, skips the pruned check.
        Integer revisionNumber = context.getArguments().getRevisionNumber();
        ChangeHistoryRevision changeHistoryRevision = revisionNumber != null ?
            m_changeHistoryRevisionFactory.getChangeHistoryRevisionByNumber(revisionNumber) :
            null;

        // A pruned revision no longer holds the data that the revert would read back.
        if (changeHistoryRevision != null && changeHistoryRevision.getPruned()) {
                throw EcException.code(ErrorCodes.RevisionPruned).location(context.getArgumentSource(ArgumentName.revisionNumber))
                                  .message("Revision has been pruned. Revert can't be performed.").build();
        }
    }

    /**
     * Applies only to applications. If the current object is not found or is not an Application,
     * the instanceof test fails and the check passes.
     */
    private void checkApplicationSnapshots(@NotNull OperationContext<RevertOperationArguments, Void> context) {
        RevertOperationArguments arguments = context.getArguments();
        EntityType objectType = EntityTypeRegistry.fromName(arguments.getObjectType());
        UUID objectId = arguments.getObjectId();

        if (Type.application.equals(objectType)) {
            assert objectId != null;
            Entity currentObject = m_dao.findEntityByReference(new EntityReference(objectType, objectId));
            if (currentObject instanceof Application) {
                SnapshotContainer application = (Application) currentObject;
                // A null snapshot collection counts as empty. Any snapshot at all blocks the
                // revert.
                if (!CollectionUtil.nullToEmpty(application.getSnapshots()).isEmpty()) {
                    throw EcException.code(ErrorCodes.RevertSnapshotsExist).location(context.getArgumentSource(ArgumentName.objectId))
                                      .message("Application contains snapshots. Revert can't be performed.").build();
                }
            }
        }
    }

    /**
     * Loads the entity as it stood at the revision. When its old name differs from the current
     * one, the check looks for a sibling that already uses the old name in the same container. For
     * example, with a current name of "Deploy2", an old name of "Deploy", and a project that
     * already has another procedure called "Deploy", it throws RevertNameCollisions.
     */
    private void checkPotentialNameCollisions(@NotNull OperationContext<RevertOperationArguments, Void> context) throws InterruptedException {
        RevertOperationArguments arguments = context.getArguments();
        EntityType objectType = EntityTypeRegistry.fromName(arguments.getObjectType());
        Integer revisionNumber = arguments.getRevisionNumber();
        UUID objectId = arguments.getObjectId();
        Class<? extends Entity> entityClass = EntityUtil.getEntityImplementationClassByEntityName(arguments.getObjectType());

        assert revisionNumber != null;
        // The id restriction plus a limit of one result returns either the single revision entity
        // or an empty list.
        @SuppressWarnings("unchecked")
        List<Entity> entityList = (List<Entity>) m_changeTrackingHelper.getAuditReader().createQuery()
                                                                .forEntitiesAtRevision(entityClass, revisionNumber)
                                                                .setComment("ExportOperation - getSingleObjectAtRevision")
                                                                .add(AuditEntity.id().eq(objectId))
                                                                .setMaxResults(1)
                                                                .getResultList();

        // An empty list means the object did not exist at that revision, or the id is wrong for
        // the type.
        if (entityList.isEmpty()) {
            throw EcException.code(ErrorCodes.InvalidObjectId)
                              .location(context.getArgumentSource(ArgumentName.objectId))
                              .message("Object of type '%s' with id '%s' and revision '%s' not found",
                                       objectType, objectId, revisionNumber)
                              .build();
        }

        Entity objectAtRevision = entityList.get(0);

        assert objectType != null;
        assert objectId != null;
        Entity currentObject = m_dao.findEntityByReference(new EntityReference(objectType, objectId));
        // A current object that is missing or not Named fails this test, so no name check is made.
        if (currentObject instanceof Named) {
            String currentName = ((Named) currentObject).getName();
            // The revision entity is cast to Nameable, so every allowed type's implementation
            // class must implement it.
            String prevName = ((Nameable) objectAtRevision).getName();
            // Names equal when case is ignored return early. For example, a current "Build" and an
            // old "build" skip the lookup.
            if (currentName.equalsIgnoreCase(prevName)) {
                return;
            }

            boolean nameCollisionFound = false;

            // The container is the project for applications, procedures and workflow definitions,
            // the procedure for steps, and the workflow definition for state definitions. Each is
            // searched by the old name.
            if (Type.application.equals(objectType)) {
                Application application;
                Project project = ((Application)currentObject).getProject();
                application = project.getApplication(prevName);
                if (application != null) {
                    nameCollisionFound = true;
                }
            } else if (Type.procedure.equals(objectType)) {
                Procedure procedure;
                Project project = ((Procedure)currentObject).getProject();
                procedure = project.getProcedure(prevName);
                if (procedure != null) {
                    nameCollisionFound = true;
                }
            } else if (Type.procedureStep.equals(objectType)) {
                ProcedureStep step;
                Procedure procedure = ((Step)currentObject).getProcedure();
                step = procedure.getStep(prevName);
                if (step != null) {
                    nameCollisionFound = true;
                }
            } else if (Type.workflowDefinition.equals(objectType)) {
                WorkflowDefinition workflowDefinition;
                Project project = ((WorkflowDefinition)currentObject).getProject();
                workflowDefinition = project.getWorkflowDefinition(prevName);
                if (workflowDefinition != null) {
                    nameCollisionFound = true;
                }
            } else if (Type.stateDefinition.equals(objectType)) {
                StateDefinition stateDefinition;
                WorkflowDefinition workflowDefinition = ((StateDefinition) currentObject).getWorkflowDefinition();
                stateDefinition = workflowDefinition.getStateDefinition(prevName);
                if (stateDefinition != null) {
                    nameCollisionFound = true;
                }
            }

            // The location points at the objectType argument, and the message names the type and
            // the old name.
            if (nameCollisionFound) {
                throw EcException.code(ErrorCodes.RevertNameCollisions)
                                 .location(context.getArgumentSource(ArgumentName.objectType))
                                 .message("Revert not possible, %s with name %s exists.", objectType.getName(), prevName)
                                 .build();
            }
        }
    }

}
