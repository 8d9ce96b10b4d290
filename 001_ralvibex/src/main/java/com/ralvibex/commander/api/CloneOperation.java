/*
 * Runs the REST clone request: it copies one entity of an allowed type into a destination
 * container and reports the copy's name. perform resolves the source and the destination, then
 * fixes the clone name: the last path token wins, then the cloneName argument, then a generated
 * unique name. It checks for name clashes, has a Cloner bean copy the entity and its entity
 * revisions, and may limit change tracking on audited project copies. The destination loader is
 * cached in a context property, so getPrivilegeRequest and perform share one resolution, and
 * rollback drops it. post configures Quartz triggers for any schedules left in the context.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PrivilegeRequest;
import com.ralvibex.acl.PrivilegeRequestProvider;
import com.ralvibex.apidoc.Api;
import com.ralvibex.clone.Cloner;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.EntityRevisionExportListener;
import com.ralvibex.commander.dao.EntityRevisionFactory;
import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityFactory;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.CloneResult;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentContainer;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.EntityRevision;
import com.ralvibex.domain.EntityRevisionContainer;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.ProtectedEntity;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.SnapshotContainer;
import com.ralvibex.domain.StageContainer;
import com.ralvibex.domain.StateDefinition;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.property.CloneDestinationLoader;
import com.ralvibex.property.PathParseResult;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Nameable;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;
import com.google.common.collect.ImmutableSet;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.ApplicationContext;

@Api(description = "Clone a ElectricCommander entity.", wrap = true)
@RestMapping(resource = "object", method = HttpMethod.POST, parameters = {"request=clone"}, value = "/objects")
public class CloneOperation extends EntityCrudSupport<CloneArguments, CloneResult>
    implements PrivilegeRequestProvider<OperationContext<CloneArguments, CloneResult>>
{
    // Entity types handed to the base class as the ones this operation accepts;
    // validateArgumentsInTransaction has a per-container clash check for only some of them, so
    // types such as flow or workspace get just the top-level name check, when it applies.
    static final Set<EntityType> CLONEABLE_TYPES = ImmutableSet.<EntityType>builder()
        .add(Type.application)
        .add(Type.component)
        .add(Type.credential)
        .add(Type.directoryProvider)
        .add(Type.emailConfig)
        .add(Type.emailNotifier)
        .add(Type.environmentTemplate)
        .add(Type.flow)
        .add(Type.flowState)
        .add(Type.flowTransition)
        .add(Type.pipeline)
        .add(Type.procedure)
        .add(Type.procedureStep)
        .add(Type.project)
        .add(Type.propertySheet)
        .add(Type.release)
        .add(Type.resource)
        .add(Type.resourcePool)
        .add(Type.resourceTemplate)
        .add(Type.schedule)
        .add(Type.stage)
        .add(Type.stateDefinition)
        .add(Type.transitionDefinition)
        .add(Type.workflowDefinition)
        .add(Type.workspace)
        .build();

    // Used for the trace of generated clone names and for the elapsed time of privilege checks.
    private static final Log log = LogFactory.getLog(CloneOperation.class);
    @Lazywired
    private ApplicationContext m_applicationContext;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityRevisionFactory m_entityRevisionFactory;
    @Lazywired
    private ExportHelper m_exportHelper;
    @Lazywired
    private InfosetStreamer m_infosetStreamer;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    @Lazywired
    private QuartzService m_quartzService;
    @Lazywired
    private TypeManager m_typeManager;
    // Its auditing setting gates both project-only options in perform: disableProjectTracking and
    // reducedDetailChangeHistory.
    @Lazywired
    private DatabaseProperties m_databaseProperties;
    // Suppresses change records on a tracked project copy when reduced-detail history is in
    // effect.
    @Lazywired
    private ChangeTrackingHelper m_changeTrackingHelper;


    public CloneOperation()
    {
        // Registers the argument class and the allowed types with the base class, which uses them
        // during super.perform.
        super(CloneArguments.class, CLONEABLE_TYPES);
        // Clone runs in UPDATE mode; the base class decides what that mode implies.
        setMode(CrudMode.UPDATE);
    }

	/**
	 * Need to override super.perform so we can generate a clone name if cloneName
	 * is not provided in a request.
	 */
	@Override
    public void perform(final @NotNull OperationContext<CloneArguments, CloneResult> context)
        throws InterruptedException
    {
        // The base class work runs before anything here loads the source or destination.
        super.perform(context);

        // Unlike getPrivilegeRequest, which uses loadOptional and returns an empty request when
        // the source is missing, this path requires the source to exist.
        ProtectedEntity entity = m_entityLocator.loadRequired(context);
        // Reuses the loader that getPrivilegeRequest stored in the context, so the destination is
        // resolved once per operation context.
        final CloneDestinationLoader loader = getDestinationLoader(context);
        Entity destination = loader.getDestination();
        PathParseResult pathResult = loader.getPathResult();

        String cloneName = context.getArguments().getCloneName();

        // A destination given as a path overrides the cloneName argument: a path whose last token
        // is "nightly" yields clone name "nightly" even if cloneName was also set.
        if (pathResult != null) {
            cloneName = pathResult.getLastToken();
        }

        // Validation runs before name generation; with a null name every clash check is skipped,
        // and a generated name needs no check because generateCloneName only returns a name it
        // found free.
        validateArgumentsInTransaction(context, entity, destination, cloneName);

        if (StringUtil.isEmpty(cloneName)) {
            // Generate a name if not provided
            cloneName = generateCloneName(context, entity, destination);
        }

        // The disableProjectTracking parameter specifies if a cloned project can be tracked or not.
        // false is the default value.
        Boolean disableProjectTracking = false;
        // Only project clones on a server with auditing enabled read the argument; every other
        // case passes false to the Cloner, and a missing argument also becomes false.
        if (entity.getEntityType().equals(Type.project) && Boolean.valueOf(m_databaseProperties.getAuditingEnabled())){
            disableProjectTracking = context.getArguments().getDisableProjectTracking();
            if (disableProjectTracking == null){
                disableProjectTracking = false;
            }
        }

        // The Cloner is fetched from the application context for each call.
        final Cloner cloner = m_applicationContext.getBean(Cloner.class);
        // By this point the name came from the path, the argument or generateCloneName.
        assert cloneName != null;
        Entity copy = cloner.clone(context, entity, cloneName, destination, disableProjectTracking);
        // Revisions are cloned after the head copy exists, because they are matched against the
        // revisions that the copy already carries.
        cloneEntityRevisions(context, cloner, entity, cloneName, destination, copy);

        // Specific case when the entity is a project
        // Default will be true for reducedDetailChangeHistory
        if (copy.getEntityType().equals(Type.project) && Boolean.valueOf(m_databaseProperties.getAuditingEnabled())){
            // A missing argument defaults to true, so a tracked project copy has its change
            // records suppressed unless the caller passes false explicitly.
            Boolean reducedDetailChangeHistory = context.getArguments().getReducedDetailChangeHistory();
            if (reducedDetailChangeHistory == null){
                reducedDetailChangeHistory = true;
            }
            if (reducedDetailChangeHistory) {
                assert copy instanceof Project;
                if (((Project) copy).isTracked()) {
                    // Suppression applies only when the copy is tracked, and the copy's own
                    // reference is passed as the exception.
                    m_changeTrackingHelper.suppressEntityChangesExceptFor(EntityReference.to(copy));
                }
            }
        }

        // The result carries the name as the copy's type factory reports it.
        context.setOutcome(new SuccessWithResult<CloneResult>(
            new CloneResult(m_typeManager.getFactory(copy).getName(copy))
        ));
    }

    @Override
    public void post(@NotNull OperationContext<CloneArguments, CloneResult> context)
        throws InterruptedException
    {
        // Base post-processing runs first; schedule triggers follow.
        super.post(context);

        // Configure Quartz triggers for all the clones schedules
        @SuppressWarnings("unchecked")
        Collection<Schedule> schedules = (Collection<Schedule>) context.removeProperty(ArgumentName.schedules);
        for (Schedule schedule : CollectionUtil.nullToEmpty(schedules)) {
            // Triggers are configured by schedule UUID, once per cloned schedule.
            m_quartzService.configureQuartzFromSchedule(schedule.getUUID());
        }
    }

    @Override
    public void rollback(@NotNull OperationContext<CloneArguments, CloneResult> context, boolean retry)
        throws InterruptedException
    {
        // Without this, a retry's getDestinationLoader would reuse the loader and destination
        // resolved during the failed attempt.
        context.removeProperty(ArgumentName.destinationLoader);
        super.rollback(context, retry);
    }

    // Starts from the source's own name and applies StringUtil.makeCopyName repeatedly, each round
    // to the previous candidate and not to the original, until no sibling with that name exists.
    // If "Build" gives a candidate that is already taken, the next candidate is derived from that
    // taken candidate. The loop ends only when makeCopyName yields a name that is not in use.
    String generateCloneName(@NotNull Context<?> context,
                             @NotNull Entity src,
                             @NotNull Entity container)
        throws InterruptedException
    {
        EntityType srcType = src.getEntityType();
        EntityType destType = container.getEntityType();
        String candidateName = m_typeManager.getFactory(src).getName(src);
        boolean duplicateName = true;
        EntitySpecifier specifier;

        // The container specifier does not change between rounds, so it is computed once.
        EntitySpecifier containerSpec = destType.specifier(container);
        while (duplicateName) {
            candidateName = StringUtil.makeCopyName(candidateName);
            // Top-level types are looked up by name alone; other types are looked up under the
            // destination container.
            if (srcType.isTopLevel()) {
                specifier = srcType.specifier(candidateName);
            } else {
                specifier = srcType.specifier(containerSpec, candidateName);
            }

            // For a property sheet destination the clash check asks the sheet for a property of
            // that name and does not use the entity locator.
            if (destType == Type.propertySheet) {
                PropertyContainer propertyContainer = (PropertyContainer)container;
                duplicateName = propertyContainer.getProperty(candidateName) != null;
            } else {
                duplicateName = m_entityLocator.loadOptional(context, specifier) != null;
            }
        }
        if (log.isTraceEnabled()) {
            log.trace("Generated clone name: %s", candidateName);
        }

        return candidateName;
    }

    // Throws an EcException with a type-specific duplicate code, located at the cloneName
    // argument, when newName already exists where the copy would go. A null newName passes every
    // check. Each cast assumes the destination loader resolved a container of the kind that
    // matches the source type; a Project for applications, credentials and procedures, for
    // example.
    void validateArgumentsInTransaction(@NotNull Context<?> context,
                                        @NotNull Entity entity,
                                        @NotNull Entity container,
                                        @Nullable @NonNls String newName)
        throws InterruptedException
    {
        EntityType srcType = entity.getEntityType();

        // Check that there is no clash for top level objects
        if (srcType.isTopLevel() && (entity instanceof Named)) {

            // Top-level named entities must have a unique name for their type, so the lookup goes
            // through the DAO and is not scoped to a container.
            if (newName != null && m_dao.findEntityByName(srcType, newName) != null) {
                throw EcException.code(srcType.getDuplicateCode())
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("%s '%s' already exists", StringUtil.capitalize(srcType.getName()), newName)
                         .build();
            }
        }

        // This check is a separate if, not part of the else-if chain below, but no branch of that
        // chain matches applications either.
        if (srcType == Type.application) {
            Project project = (Project) container;
            if (newName != null && project.getApplication(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateApplicationName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Application '%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        }

        if (srcType == Type.component) {
            if (newName != null) {
                Component existingComponent;
                // Components can be cloned into a project or into any other ComponentContainer, so
                // both are checked.
                if (container instanceof Project) {
                    existingComponent = ((Project) container).getComponent(newName);
                } else {
                    existingComponent = ((ComponentContainer) container).getComponent(newName);
                }
                if (existingComponent != null) {
                    throw EcException.code(ErrorCodes.DuplicateComponentName)
                             .location(context.getArgumentSource(ArgumentName.cloneName))
                             .message("Component '%s' already exists", newName)
                             .build();
                }
            }
        } else if (srcType == Type.credential) {
            Project project = (Project) container;
            if (newName != null && project.getCredential(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateCredentialName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Credential '%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        } else if (srcType == Type.environmentTemplate) {
            Project project = (Project) container;
            if (newName != null && project.getEnvironmentTemplate(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateEnvironmentTemplateName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Environment Template '%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        } else if (srcType == Type.pipeline) {
            Project project = (Project) container;
            if (newName != null && project.getPipeline(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicatePipelineName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Pipeline'%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        } else if (srcType == Type.procedure) {
            Project project = (Project) container;
            if (newName != null && project.getProcedure(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateProcedureName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Procedure '%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        } else if (srcType == Type.procedureStep) {
            Procedure procedure = (Procedure) container;
            if (newName != null && procedure.getStep(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateStepName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Procedure step '%s' already exists in procedure '%s'", newName, procedure.getName())
                         .build();
            }
        } else if (srcType == Type.propertySheet) {
            // The sheet's name in the message comes from the property sheet factory.
            PropertySheet propertySheet = (PropertySheet) container;
            if (newName != null && propertySheet.getProperty(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicatePropertyName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Property '%s' already exists in property sheet '%s'", newName,
                                  m_propertySheetFactory.getName(propertySheet))
                         .build();
            }
        } else if (srcType == Type.release) {
            Project project = (Project) container;
            if (newName != null && project.getRelease(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateReleaseName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Release'%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        } else if (srcType == Type.resourceTemplate) {
            Project project = (Project) container;
            if (newName != null && project.getResourceTemplate(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateResourceTemplateName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Resource Template '%s' already exists in project '%s'", newName,  project.getName())
                         .build();
            }
        } else if (srcType == Type.schedule) {
            Project project = (Project) container;
            if (newName != null && project.getSchedule(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateScheduleName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Schedule '%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        } else if (srcType == Type.workflowDefinition) {
            Project project = (Project) container;
            if (newName != null && project.getWorkflowDefinition(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateWorkflowDefinitionName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Workflow definition '%s' already exists in project '%s'", newName, project.getName())
                         .build();
            }
        } else if (srcType == Type.stateDefinition) {
            WorkflowDefinition workflowDefinition = (WorkflowDefinition) container;
            if (newName != null && workflowDefinition.getStateDefinition(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateStateDefinitionName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("State definition '%s' already exists in workflow definition '%s'", newName,
                                  workflowDefinition.getName())
                         .build();
            }
        } else if (srcType == Type.transitionDefinition) {
            StateDefinition stateDefinition = (StateDefinition) container;
            if (newName != null && stateDefinition.getTransitionDefinition(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateTransitionDefinitionName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Transition definition '%s' already exists in state definition '%s'", newName,
                                  stateDefinition.getName())
                         .build();
            }
        } else if (srcType == Type.stage) {
            // The stage container is cast to Nameable only to name it in the message.
            StageContainer stageContainer = (StageContainer) container;
            if (newName != null && stageContainer.getStage(newName) != null) {
                throw EcException.code(ErrorCodes.DuplicateStageName)
                         .location(context.getArgumentSource(ArgumentName.cloneName))
                         .message("Stage '%s' already exists in '%s'", newName, ((Nameable) stageContainer).getName())
                         .build();
            }
        }

    }

    // Only applies when the source is an EntityRevisionContainer with a non-null revision
    // collection. For each source revision it loads the revisioned entity through the factory's
    // findByRevisionId and clones it with the same name and destination, and with tracking not
    // disabled. It then streams that clone into the copy's revision of the same name and renames
    // that revision. Any failure, including a missing findByRevisionId method, leaves through
    // ExceptionUtil.wrap.
    @SuppressWarnings("unchecked")
    private void cloneEntityRevisions(@NotNull Context<?> context,
                                      @NotNull Cloner cloner,
                                      Object object,
                                      @NotNull String cloneName,
                                      @NotNull Entity destination,
                                      Object copy) throws InterruptedException
    {
        try {
            if (object instanceof EntityRevisionContainer) {
                Collection<EntityRevision> revobjects =
                    ((EntityRevisionContainer) object).getEntityRevisions();
                if (revobjects != null) {
                    EntityType type = ((Entity) object).getEntityType();
                    EntityFactory<Entity> typeFactory = (EntityFactory<Entity>) m_typeManager.getFactory(type);
                    // findByRevisionId is looked up reflectively on the concrete factory class
                    Method revIdmethod = typeFactory.getClass().getMethod("findByRevisionId", UUID.class);
                    if (!revIdmethod.isAccessible()) {
                        // Makes the call possible when the declaring class itself is not public.
                        revIdmethod.setAccessible(true);
                    }
                    for (EntityRevision entityRevision : revobjects) {
                        Entity revisionedEntity =
                            (Entity) revIdmethod.invoke(typeFactory, entityRevision.getId());
                        assert revisionedEntity != null;
                        Entity revisionedEntityCopy =
                            cloner.clone(context, revisionedEntity, cloneName, destination, false);
                        // The copy is the head entity returned by cloner.clone in perform; its
                        // revisions are the targets here.
                        Entity headEntityCopy = (Entity) copy;
                        assert headEntityCopy != null;
                        Collection<EntityRevision> newRevisions =
                            ((EntityRevisionContainer) headEntityCopy).getEntityRevisions();

                        // This is the name the source had, which is replaced in revision names by
                        // the clone name.
                        String originalName = ((Nameable) object).getName();

                        // Rename the revisions of the cloned application's snapshots
                        // to use the clone name
                        List<Snapshot> snapshots = Collections.emptyList();
                        // Only application copies have snapshots whose revision names are
                        // rewritten; for other types the list stays empty.
                        if (headEntityCopy instanceof Application) {
                            SnapshotContainer clonedHeadApplication =
                                (Application)headEntityCopy;
                            if (clonedHeadApplication.getSnapshots() != null){
                                snapshots = clonedHeadApplication.getSnapshots();
                            }
                        }
                        for (Snapshot snapshot : snapshots) {
                            String existingName = snapshot.getEntityRevision().getName();
                            // String.replace swaps every occurrence, so cloning "App" as "App2"
                            // turns a revision name "App-v1" into "App2-v1", and "App-App" into
                            // "App2-App2".
                            String newName = existingName.replace(originalName, cloneName);
                            snapshot.setRevisionName(newName);
                        }
                        for (EntityRevision newER : newRevisions) {
                            // Matching relies on the copy's revisions still having the source
                            // names, because renaming happens only after the match.
                            if (entityRevision.getName().equals(newER.getName())) {
                                // The listener is bound to the UUID of the copy's revision, so the
                                // exported clone view is attached to that revision rather than to
                                // the source's.
                                InfosetContext infosetContext =
                                    InfosetContextBuilder.create()
                                        .listener(new EntityRevisionExportListener(newER.getUUID()))
                                        .view(InfosetViews.Clone.class)
                                        .build();
                                // The revisioned entity's clone is streamed through the Clone view
                                // into the listener.
                                m_infosetStreamer.process(infosetContext, revisionedEntityCopy);
                                // Rename the matching revision of the copy to use the clone name
                                String existingName = entityRevision.getName();
                                // The rename happens after the export, with the same replace rule
                                // as for snapshots.
                                String newName = existingName.replace(originalName, cloneName);
                                newER.setName(newName);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            throw ExceptionUtil.wrap(e);
        }
    }

    /* Util Methods */
    @NotNull
    private CloneDestinationLoader getDestinationLoader(@NotNull Context<?> context) throws InterruptedException
    {
        // The first caller, getPrivilegeRequest or perform, creates and initializes the loader and
        // stores it under destinationLoader; later callers reuse it until rollback removes it.
        CloneDestinationLoader loader = (CloneDestinationLoader) context.getProperty(ArgumentName.destinationLoader);
        if (loader == null) {
            loader = m_applicationContext.getBean(CloneDestinationLoader.class);
            loader.initialize(context);
            context.setProperty(ArgumentName.destinationLoader, loader);
        }
        return loader;
    }

    @NotNull
    public PrivilegeRequest getPrivilegeRequest(@NotNull OperationContext<CloneArguments, CloneResult> context)
        throws InterruptedException
    {
        // The finally block logs the elapsed time on every exit, including the early return for a
        // missing source.
        Timer timer = new Timer("CloneOperation.getPrivilegeRequest");
        try {
            ProtectedEntity entity = m_entityLocator.loadOptional(context);
            // A missing source yields an empty request here; perform's loadRequired deals with the
            // missing entity.
            if (entity == null) {
                return PrivilegeRequest.empty();
            }

            CloneDestinationLoader loader = getDestinationLoader(context);
            Entity destination = loader.getDestination();

            //can clone from emailNotifiers with read permission
            final Privilege containerPermission = entity.getEntityType() == Type.emailNotifier ? Privilege.read : Privilege.modify;

            // Requests read access on the source together with the chosen privilege on the
            // destination.
            return PrivilegeRequest.pair(entity, Privilege.read,
                                         destination, containerPermission);
        } finally {
            timer.logElapsed(log);
        }
    }
}
