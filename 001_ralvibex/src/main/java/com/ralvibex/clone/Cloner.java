/*
 * Copying is chosen by the pair of source type and destination type, tested in a fixed order. A
 * property sheet going into a sheet is copied directly. Components, applications, pipelines,
 * stages and environment templates are rebuilt through their factories, field by field. Any other
 * pair is exported to XML and merged back. Branches that meet references between copied objects
 * register them in one CollectionHolder; once the copy is built, the session is flushed and the
 * clone helper resolves them. A pair that no branch can copy ends in an InvalidArgument error.
 */
package com.ralvibex.clone;

import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.commander.dao.CloneHelper;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierFactory;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.ProcessDependencyFactory;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.commander.dao.ProcessStepFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.commander.dao.TierMapFactory;
import com.ralvibex.commander.dao.TierMappingFactory;
import com.ralvibex.commander.export.MergeActionImpl;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.domain.AbstractStep;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentContainer;
import com.ralvibex.domain.ComponentImpl;
import com.ralvibex.domain.ComponentReference;
import com.ralvibex.domain.EmailNotifier;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateImpl;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTemplateTierImpl;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.FlowState;
import com.ralvibex.domain.FormalParameterImpl;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.PipelineImpl;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessContainer;
import com.ralvibex.domain.ProcessDependency;
import com.ralvibex.domain.ProcessDependencyImpl;
import com.ralvibex.domain.ProcessImpl;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.ProcessStepImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageContainer;
import com.ralvibex.domain.StageImpl;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.domain.Task;
import com.ralvibex.domain.TaskContainer;
import com.ralvibex.domain.TaskImpl;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.TierMapping;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.CollectOrphansAction;
import com.ralvibex.export.MergeAction;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.util.CollectionHolder;
import com.ralvibex.util.CollectionHolderImpl;
import com.ralvibex.util.Lazywired;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.ObjectProvider;

/**
 * Copies an object, with all it holds, under a new name into a destination: a component into a
 * project or an application, an application (its tier maps among what it holds) into a project,
 * a stage into its pipeline.
 * The copy is stored with its destination. The references between the objects copied (tiers to
 * components, steps to tiers and to attached parameters, components to masters) are registered
 * with the clone helper as they are met and fixed up at the end, so that they name the copies;
 * references to objects outside stay.
 */
public class Cloner {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    @Lazywired
    private ApplicationTierFactory m_applicationTierFactory;
    @Lazywired
    private CloneHelper m_cloneHelper;
    @Lazywired
    private ComponentFactory m_componentFactory;
    @Lazywired
    private EnvironmentTemplateFactory m_environmentTemplateFactory;
    @Lazywired
    private EnvironmentTemplateTierFactory m_environmentTemplateTierFactory;
    @Lazywired
    private FormalParameterFactory m_formalParameterFactory;
    @Lazywired
    private PipelineFactory m_pipelineFactory;
    @Lazywired
    private ProcessDependencyFactory m_processDependencyFactory;
    @Lazywired
    private ProcessFactory m_processFactory;
    @Lazywired
    private ProcessStepFactory m_processStepFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    @Lazywired
    private InfosetStreamer m_infosetStreamer;
    /**
     * A merge action is fetched through the provider for each export-and-merge, and it is
     * initialized before any merge runs.
     */
    @Lazywired
    private ObjectProvider<MergeAction> m_mergeAction;
    @Lazywired
    private ObjectProvider<CollectOrphansAction> m_collectOrphansAction;
    @Lazywired
    private StageFactory m_stageFactory;
    @Lazywired
    private TierMapFactory m_tierMapFactory;
    @Lazywired
    private TierMappingFactory m_tierMappingFactory;

    /**
     * @param disableProjectTracking whether a copied project is not to be tracked
     * @throws EcException InvalidArgument when the object cannot be copied into the destination
     */
    @NotNull
    public <T extends Entity> T clone(@NotNull Context<?> context, @NotNull T entity, @NotNull String name,
                                      @NotNull Entity destination, boolean disableProjectTracking) {
        // Passes no revision id, so an application copied this way keeps none.
        return clone(context, entity, name, destination, disableProjectTracking, null);
    }

    /**
     * @param revisionId the id of the revision that the copy of an application keeps, null for none
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends Entity> T clone(@NotNull Context<?> context, @NotNull T entity, @NotNull String name,
                                      @NotNull Entity destination, boolean disableProjectTracking,
                                      @Nullable UUID revisionId) {
        // This test runs before all the others and outside the reference bookkeeping. The source
        // sheet's properties go into a new nested sheet property, given the new name and owned by
        // the destination's owner. No flush or fixup follows.
        if (entity instanceof PropertySheet && destination instanceof PropertySheet) {
            PropertySheetPropertyImpl copy = new PropertySheetPropertyImpl(name, ((PropertySheet) destination).getPropertySheetOwner());
            m_propertySheetFactory.add((PropertySheet) destination, copy);
            copyProperties((PropertySheet) entity, copy.getPropertySheet());
            return (T) copy.getPropertySheet();
        }
        // References can only be resolved once every copy exists. For example, an application tier
        // names a component that is copied after the tier.
        CollectionHolder references = new CollectionHolderImpl();
        Entity copy;
        try {
            // The first matching pair wins, so the order of these tests matters. For example, a
            // component going into any component container takes this branch and never reaches the
            // export fallback.
            if (entity instanceof Component && destination instanceof ComponentContainer) {
                copy = copyComponent((Component) entity, name, (ComponentContainer) destination, references);
            } else if (entity instanceof Application && destination instanceof Project) {
                copy = copyApplication((Application) entity, name, (Project) destination, references);
                ((ApplicationImpl) copy).setRevisionId(revisionId);
            } else if (entity instanceof Pipeline && destination instanceof Project) {
                // Pipelines and stages register no references; their copies are built directly.
                copy = copyPipeline((Pipeline) entity, name, (Project) destination);
            } else if (entity instanceof Stage && destination instanceof StageContainer) {
                copy = copyStage((Stage) entity, name, (StageContainer) destination);
            } else if (entity instanceof EnvironmentTemplate && destination instanceof Project) {
                copy = copyEnvironmentTemplate((EnvironmentTemplate) entity, name, (Project) destination, references);
            } else {
                // Every other pair, including a pipeline or environment template going into a
                // non-project, goes through export and merge; a null result means the destination
                // cannot hold the entity.
                copy = copyAsExported(entity, name, destination, disableProjectTracking);
            }
            if (copy != null) {
                // Flushing first writes the new copies to the database before the registered
                // references are resolved against them.
                m_dao.flush();
                m_cloneHelper.fixupReferences(references);
            }
        } catch (InterruptedException e) {
            // Catching InterruptedException cleared the thread's interrupt flag, so it is set
            // again before the interruption is turned into an internal error.
            Thread.currentThread().interrupt();
            throw EcException.code(ErrorCodes.InternalError).cause(e).message("Interrupted while copying").build();
        }
        if (copy != null) {
            return (T) copy;
        }
        // Reached only when every branch, the export fallback included, returned null.
        throw EcException.code(ErrorCodes.InvalidArgument)
                .message("A %s cannot be copied into a %s", entity.getEntityType().getName(),
                        destination.getEntityType().getName())
                .build();
    }

    /**
     * The copy an export of the entity gives when imported under the name into the destination,
     * or null when the destination cannot hold it.
     */
    @Nullable
    private Entity copyAsExported(@NotNull Entity entity, @NotNull String name, @Nullable Entity destination,
                                  boolean disableProjectTracking) throws InterruptedException {
        // The export is wrapped in a holder element whose first child is the entity's own element;
        // that child is what gets merged.
        Element holder = export(entity);
        // A project's objects (its flows, credentials, templates) name their project themselves, an
        // e-mail notifier its container.
        if (destination != null && !entity.getEntityType().isTopLevel() && !(destination instanceof Project)
                && !(entity instanceof EmailNotifier)
                && MergeActionImpl.liveCollection(destination, holder.elements().get(0).getName() + "s") == null) {
            // A nested entity is refused when the destination has no live collection named after
            // its element name plus "s": an element "x" needs a collection "xs". Top-level
            // entities, project destinations and e-mail notifiers skip this test.
            return null;
        }
        // The last flag passes disableProjectTracking on; the other two are passed as false.
        MergeAction merge = m_mergeAction.getObject();
        merge.initialize(m_collectOrphansAction.getObject(), false, false, disableProjectTracking);
        // A top-level entity is merged with no parent; any other entity is merged under the
        // destination. The name argument names the copy.
        Entity copy = merge.merge(holder.elements().get(0), entity.getEntityType().isTopLevel() ? null : destination,
                null, name);
        // References inside the merged element are resolved only after the whole merge, as the
        // clone helper's fixup does for the other branches.
        merge.fixupReferences();
        return copy;
    }

    @NotNull
    private Element export(@NotNull Entity entity) throws InterruptedException {
        // The holder is a new element with no document; the streamer writes the entity into it as
        // its child.
        Element holder = DocumentHelper.createElement("clone");
        // Export is combined with the Secure and Clone views, and the same view set is used for
        // flows in copyTasks.
        m_infosetStreamer.process(InfosetContextBuilder.create().toElement(holder).view(InfosetViews.Export.class)
                .view(InfosetViews.Secure.class).view(InfosetViews.Clone.class).build(), entity);
        return holder;
    }

    /**
     * The pipeline's copy with copies of its stages and their gates, and of the tasks they hold.
     */
    @NotNull
    private Pipeline copyPipeline(@NotNull Pipeline source, @NotNull String name, @NotNull Project project)
            throws InterruptedException {
        PipelineImpl from = (PipelineImpl) source;
        // The stored pipeline returned by store is the object that the sheet, the parameters and
        // the stages are attached to.
        Pipeline copy = m_dao.store(m_pipelineFactory.create(project, from.isEnabled(), name));
        copy.setDescription(from.getDescription());
        copy.setType(from.getType());
        copySheet(source.getPropertySheet(), copy);
        copyFormalParameters(source, copy);
        // Stages are copied in order and each is added last, so the copy keeps the source's order;
        // each stage keeps its own name.
        for (Stage stage : from.getStagesInOrder()) {
            copyStage(stage, stage.getName(), copy);
        }
        return copy;
    }

    /**
     * The stage's copy, last in the container, with copies of its own and its gates' tasks.
     */
    @NotNull
    private Stage copyStage(@NotNull Stage stage, @NotNull String name, @NotNull StageContainer container)
            throws InterruptedException {
        // Gates of the new stage are looked up by the source gate's type, so each gate type the
        // source has must exist on the created stage.
        Stage stageCopy = m_stageFactory.create(container, name);
        stageCopy.setDescription(((StageImpl) stage).getDescription());
        // The stage's own tasks and each gate's tasks go through the same copyTasks, each with its
        // own flow.
        copyTasks(stage, stage.getTasks(), stageCopy, stageCopy.getTasks());
        for (Gate gate : stage.getGates().values()) {
            Gate gateCopy = stageCopy.getGate(gate.getGateType());
            copyTasks(gate, gate.getTasks(), gateCopy, gateCopy.getTasks());
        }
        return stageCopy;
    }

    /**
     * Merges the states of the source's flow, with their transitions (naming the copy's states),
     * into the copy's flow, and gives the copy a task, in the flow's order, for each state a task of
     * the source runs by.
     */
    private void copyTasks(@NotNull TaskContainer source, @NotNull Map<String, Task> tasks, @NotNull TaskContainer copy,
                           @NotNull Map<String, Task> taskCopies) throws InterruptedException {
        // Each call gets its own merge action, initialized with every flag false.
        MergeAction merge = m_mergeAction.getObject();
        merge.initialize(m_collectOrphansAction.getObject(), false, false, false);
        // The source flow is exported and merged into the copy's existing flow under that flow's
        // own name, so its states exist before tasks are bound to them.
        merge.merge(export(source.getFlow()).elements().get(0), null, copy.getFlow(), copy.getFlow().getName());
        // Walking the flow states rather than the task map sets the order of the copied tasks; a
        // state whose name is not a key of the task map is skipped.
        for (FlowState state : source.getFlow().getFlowStates()) {
            Task task = tasks.get(state.getName());
            if (task == null) {
                continue;
            }
            TaskImpl from = (TaskImpl) task;
            // The new task is bound to the state of the copy's flow that bears the task's name.
            Task taskCopy = new TaskImpl(copy, task.getName(), copy.getFlow().getFlowState(task.getName()));
            taskCopy.setDescription(from.getDescription());
            taskCopy.setTaskType(from.getTaskType());
            taskCopy.setEnabled(from.isEnabled());
            taskCopy.setSkippable(from.isSkippable());
            // Approvers become one comma-joined string, for example approvers a and b give "a,b";
            // a task with no approvers gives null rather than an empty string.
            taskCopy.setTaskApprovers(from.getApprovers().isEmpty() ? null : String.join(",", from.getApprovers()));
            // The stored task goes into the copy's task map under its name, the same key the
            // caller reads tasks by.
            taskCopies.put(task.getName(), m_dao.store(taskCopy));
        }
        // References in the merged flow are resolved only after every task has been stored.
        merge.fixupReferences();
    }

    @NotNull
    private Application copyApplication(@NotNull Application source, @NotNull String name, @NotNull Project project,
                                        @NotNull CollectionHolder references) {
        Application copy = m_applicationFactory.create(project, name);
        // assignKey is called on each new application, tier, component, process and step right
        // after creation, before anything else is attached to it.
        m_dao.assignKey(copy);
        copy.setDescription(((ApplicationImpl) source).getDescription());
        copySheet(source.getPropertySheet(), copy);
        for (ApplicationTier tier : ((ApplicationImpl) source).getApplicationTiers().values()) {
            ApplicationTier tierCopy = m_applicationTierFactory.create(copy, tier.getName());
            m_dao.assignKey(tierCopy);
            for (Component component : tier.getComponents().values()) {
                // A component that belongs to no application stays shared and is linked directly.
                // A component of the application is registered by its name and the source
                // application's name, so the fixup can link the tier to the copy instead.
                if (component.getApplication() == null) {
                    tierCopy.addComponent(component);
                } else {
                    m_cloneHelper.registerApplicationTierToComponentReference(references, tierCopy,
                            new ComponentReference(component.getName(), source.getName()));
                }
            }
        }
        // Components are copied after the tiers, so the copies exist when the registered tier
        // references are resolved; processes come next because their steps name tiers.
        for (Component component : source.getComponents().values()) {
            copyComponent(component, component.getName(), copy, references);
        }
        for (Process process : source.getProcesses().values()) {
            copyProcess(process, copy, references);
        }
        // Tier maps come last because each mapping finds its tier on the copy by the source tier's
        // name. The environment and the environment tier stay shared with the source.
        for (TierMap map : source.getTierMaps().values()) {
            TierMap mapCopy = m_tierMapFactory.create(map.getName(), copy, map.getEnvironment());
            for (TierMapping mapping : map.getTierMappings().values()) {
                m_tierMappingFactory.createOrUpdate(mapCopy,
                        copy.getApplicationTier(mapping.getApplicationTier().getName()), mapping.getEnvironmentTier());
            }
        }
        return copy;
    }

    /**
     * The template's copy, with copies of its tiers; the tiers' resources and resource templates
     * (those of the copy's project by name) are registered and added at the end.
     */
    @NotNull
    private EnvironmentTemplate copyEnvironmentTemplate(@NotNull EnvironmentTemplate source, @NotNull String name,
                                                        @NotNull Project project, @NotNull CollectionHolder references) {
        EnvironmentTemplate copy = m_environmentTemplateFactory.create(project, name);
        copy.setDescription(((EnvironmentTemplateImpl) source).getDescription());
        copySheet(source.getPropertySheet(), copy);
        for (EnvironmentTemplateTier tier : source.getEnvironmentTemplateTiers().values()) {
            EnvironmentTemplateTier tierCopy = m_environmentTemplateTierFactory.create(copy, tier.getName());
            tierCopy.setDescription(((EnvironmentTemplateTierImpl) tier).getDescription());
            copySheet(tier.getPropertySheet(), tierCopy);
            // Resources are not copied; each one is registered against the tier copy and attached
            // at the end.
            for (Resource resource : tier.getResources().values()) {
                m_cloneHelper.registerEnvironmentTemplateTierToResource(references, tierCopy, resource);
            }
            for (EnvTemplTierResourceTemplMapping mapping : tier.getResourceTemplateMappings()) {
                m_cloneHelper.registerEnvironmentTemplateTierToResourceTemplate(references, tierCopy,
                        mapping.getResourceTemplateName());
                // A null count is not registered; a set count is passed as its toString text, so a
                // count of 3 gives "3".
                if (mapping.getResourceCount() != null) {
                    m_cloneHelper.registerResourceCountForEnvironmentTemplateTierToResourceTemplate(references,
                            tierCopy, mapping.getResourceCount().toString());
                }
            }
        }
        return copy;
    }

    @NotNull
    private Component copyComponent(@NotNull Component source, @NotNull String name, @NotNull ComponentContainer destination,
                                    @NotNull CollectionHolder references) {
        Component copy = m_componentFactory.create(destination, name);
        m_dao.assignKey(copy);
        copy.setDescription(((ComponentImpl) source).getDescription());
        copy.setPluginKey(source.getPluginKey());
        copy.setPluginName(source.getPluginName());
        // A component made from a master registers the master's component name and project name so
        // it can be relinked at the end. A component without a master registers nothing.
        if (source.getRefComponent() != null) {
            m_cloneHelper.registerComponentReferences(references, copy, Map.of("masterComponentName",
                    source.getRefComponentName(), "masterComponentProjectName", source.getRefComponentProjectName()));
        }
        // The impersonation credential is the source's own, shared rather than copied; processes
        // and steps do the same.
        copy.setImpersonationCredential(source.getImpersonationCredential());
        copySheet(source.getPropertySheet(), copy);
        // Actual parameters are copied before formal parameters and processes;
        // copyActualParameters carries over only string-valued ones.
        copyActualParameters(source.getActualParameters(), copy);
        copyFormalParameters(source, copy);
        for (Process process : source.getProcesses().values()) {
            copyProcess(process, copy, references);
        }
        return copy;
    }

    private void copyProcess(@NotNull Process source, @NotNull ProcessContainer destination,
                             @NotNull CollectionHolder references) {
        ProcessImpl from = (ProcessImpl) source;
        // The process keeps the source's name, since the new name given to clone applies only to
        // the top object.
        Process copy = m_processFactory.create(destination, source.getName());
        m_dao.assignKey(copy);
        copy.setDescription(from.getDescription());
        copy.setWorkspaceName(from.getWorkspaceName());
        copy.setTimeLimit(from.getTimeLimit());
        copy.setTimeLimitUnits(from.getTimeLimitUnits());
        copy.setProcessType(from.getProcessType());
        copy.setImpersonationCredential(source.getImpersonationCredential());
        copySheet(source.getPropertySheet(), copy);
        copyFormalParameters(source, copy);
        Map<UUID, ProcessStep> steps = new HashMap<>();
        for (ProcessStep step : source.getProcessSteps()) {
            // The step is created bare, with null for the last two arguments, and then filled by
            // copyStepProperties and the setters that follow.
            ProcessStepImpl stepCopy = (ProcessStepImpl) m_processStepFactory.create(copy, step.getName(), null, null);
            m_dao.assignKey(stepCopy);
            stepCopy.copyStepProperties((AbstractStep) step);
            stepCopy.setDescription(((ProcessStepImpl) step).getDescription());
            stepCopy.setSubcomponent(step.getSubcomponent());
            stepCopy.setSubcomponentApplication(step.getSubcomponentApplication());
            stepCopy.setSubcomponentProcess(step.getSubcomponentProcess());
            stepCopy.setProcessStepType(step.getProcessStepType());
            if (step.getApplicationTier() != null) {
                // The tier is registered by name, so the fixup gives the copy the tier of that
                // name.
                m_cloneHelper.registerProcessStepToApplicationTierReference(references, stepCopy,
                        step.getApplicationTier().getName());
            }
            stepCopy.setImpersonationCredential(step.getImpersonationCredential());
            copySheet(step.getPropertySheet(), stepCopy);
            copyActualParameters(step.getActualParameters(), stepCopy);
            // For each formal parameter of the process that the step also has by name, the step
            // copy is registered as attached to it, to be linked at the end.
            for (FormalParameter formal : source.getFormalParameters()) {
                if (step.getFormalParameter(formal.getName()) != null) {
                    m_cloneHelper.registerAttachedParameter(references, stepCopy, formal.getName());
                }
            }
            // Keyed by the source step's id, because dependencies name the source steps; the loop
            // below maps each end of a dependency to its copy.
            steps.put(step.getId(), stepCopy);
        }
        for (ProcessDependency dependency : source.getProcessDependencies()) {
            // Both ends are looked up among the copies made above, so a dependency always joins
            // two steps of the copied process.
            ProcessDependency dependencyCopy = m_processDependencyFactory.create(copy,
                    steps.get(dependency.getSource().getId()), steps.get(dependency.getTarget().getId()));
            dependencyCopy.setBranchType(dependency.getBranchType());
            dependencyCopy.setBranchConditionType(dependency.getBranchConditionType());
            dependencyCopy.setBranchCondition(dependency.getBranchCondition());
            dependencyCopy.setBranchConditionName(((ProcessDependencyImpl) dependency).getBranchConditionName());
        }
    }

    private void copyFormalParameters(@NotNull FormalParameterContainer source, @NotNull FormalParameterContainer copy) {
        for (FormalParameter formal : source.getFormalParameters()) {
            FormalParameterImpl from = (FormalParameterImpl) formal;
            // Each formal parameter is created on the copy under the same name, and its type,
            // default, description, label, required flag and deferred expansion are copied over.
            FormalParameter formalCopy = m_formalParameterFactory.create(copy, formal.getName());
            formalCopy.setType(from.getType());
            formalCopy.setDefaultValue(from.getDefaultValue());
            formalCopy.setDescription(from.getDescription());
            formalCopy.setLabel(from.getLabel());
            formalCopy.setRequired(from.isRequired());
            formalCopy.setExpansionDeferred(from.isExpansionDeferred());
        }
    }

    private void copyActualParameters(@Nullable PropertySheet source, @NotNull ActualParameterContainer copy) {
        // A null sheet means no actual parameters, and nothing is set.
        if (source != null) {
            for (Property<?> parameter : source.getProperties().values()) {
                // Only string properties become actual parameters; any other kind of property is
                // skipped.
                if (parameter instanceof StringProperty) {
                    m_actualParameterFactory.setActualParameter(copy, parameter.getName(), ((StringProperty) parameter).getValue());
                }
            }
        }
    }

    /**
     * Gives the copy a sheet with copies of the properties of the source's sheet, nested sheets
     * and all.
     */
    private void copySheet(@Nullable PropertySheet source, @NotNull PropertySheetContainer copy) {
        // With no source sheet, no sheet is created for the copy.
        if (source != null) {
            copyProperties(source, m_propertySheetFactory.create(copy));
        }
    }

    private void copyProperties(@NotNull PropertySheet source, @NotNull PropertySheet copy) {
        for (Property<?> property : source.getProperties().values()) {
            // A string property keeps its value, expandable flag and description. A nested sheet
            // is copied recursively, so the copy is as deep as the source. Other kinds of property
            // are not copied.
            if (property instanceof StringProperty) {
                StringPropertyImpl propertyCopy = new StringPropertyImpl(property.getName(), ((StringProperty) property).getValue());
                propertyCopy.setExpandable(((StringProperty) property).isExpandable());
                propertyCopy.setDescription(((StringPropertyImpl) property).getDescription());
                m_propertySheetFactory.add(copy, propertyCopy);
            } else if (property instanceof PropertySheetPropertyImpl) {
                // The nested sheet property takes the owner of the sheet it is added to, so every
                // nested level shares that one owner.
                PropertySheetPropertyImpl sheetCopy = new PropertySheetPropertyImpl(property.getName(), copy.getPropertySheetOwner());
                sheetCopy.setDescription(((PropertySheetPropertyImpl) property).getDescription());
                m_propertySheetFactory.add(copy, sheetCopy);
                copyProperties(((PropertySheetPropertyImpl) property).getPropertySheet(), sheetCopy.getPropertySheet());
            }
        }
    }
}
