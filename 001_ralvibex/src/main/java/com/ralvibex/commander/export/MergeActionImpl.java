/*
 * Builds or updates domain objects from the elements of an exported XML tree, in two phases.
 * `initialize` must run first: it sets the orphan collector and the flags, and starts a fresh
 * reference holder. Each `merge` call then resolves an element name to a mapped class, makes or
 * reuses the object, and sets its simple values by reflection. It then goes through the element's
 * children, recursing into collections, property sheets and actual parameters. Cross-references
 * that may point at objects later in the file are queued in the reference holder and in linked
 * maps of elements. `fixupReferences` replays that queue and empties it, so it belongs after every
 * `merge`.
 */
package com.ralvibex.commander.export;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.CloneHelper;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.commander.dao.DeployerApplicationFactory;
import com.ralvibex.commander.dao.DeployerConfigurationFactory;
import com.ralvibex.commander.dao.DeployerFactory;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.JobFactoryState;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.dao.ProcedureStepFactory;
import com.ralvibex.commander.dao.ProcessDependencyFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.commander.dao.TierMapFactory;
import com.ralvibex.commander.dao.TierMappingFactory;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.context.ContextStack;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.domain.AbstractProperty;
import com.ralvibex.domain.ActualParameterContainer;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.ArtifactImpl;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.ArtifactVersionImpl;
import com.ralvibex.domain.ArtifactVersionUsageImpl;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.ComponentReference;
import com.ralvibex.domain.Credentiable;
import com.ralvibex.domain.Deployer;
import com.ralvibex.domain.DeployerApplication;
import com.ralvibex.domain.DeployerConfiguration;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowRuntimeImpl;
import com.ralvibex.domain.FlowTransition;
import com.ralvibex.domain.FormalParameterImpl;
import com.ralvibex.domain.Gate;
import com.ralvibex.domain.GroupEntity;
import com.ralvibex.domain.GateType;
import com.ralvibex.domain.Job;
import com.ralvibex.domain.JobImpl;
import com.ralvibex.domain.LogEntryImpl;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.ParameterAttachable;
import com.ralvibex.domain.PersistentCredential;
import com.ralvibex.domain.Pipeline;
import com.ralvibex.domain.PipelineImpl;
import com.ralvibex.domain.Plugin;
import com.ralvibex.domain.PluginImpl;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStepImpl;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessStep;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetImpl;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.Release;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.Severity;
import com.ralvibex.domain.Stage;
import com.ralvibex.domain.StageContainer;
import com.ralvibex.domain.StageImpl;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.domain.TaskContainer;
import com.ralvibex.domain.TaskImpl;
import com.ralvibex.domain.TierMap;
import com.ralvibex.domain.Trackable;
import com.ralvibex.domain.TransitionDefinition;
import com.ralvibex.domain.WorkflowDefinition;
import com.ralvibex.domain.WorkflowImpl;
import com.ralvibex.domain.ZoneReferenceable;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.export.CollectOrphansAction;
import com.ralvibex.export.MergeAction;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.persistence.EntityTypeRegistry;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CollectionHolder;
import com.ralvibex.util.CollectionHolderImpl;
import com.ralvibex.util.Lazywired;

import java.beans.Introspector;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.hibernate.envers.NotAudited;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Makes the objects of an export's elements the way the factories make them, sets each simple
 * value an element holds through the object's setter of that name, and goes down into the
 * collections the export rendered (the object's property of the wrapping element's name), its
 * property sheet and its actual parameters. An object merged into keeps the objects of the same
 * name its element holds, and collects the others as orphans. The parameters and credentials
 * attached to steps are registered with the clone helper, and attached once all is merged, as are
 * the zones of repositories and workspaces, tier maps, release deployers and process dependencies.
 * A step's subproject and a tier map's environment project that name a project merged under another
 * name (a copy) then name the copy, where it holds the procedure or environment.
 */
public class MergeActionImpl implements MergeAction {
    /**
     * The audit fields, set only by a full import.
     */
    private static final Set<String> AUDIT_FIELDS = Set.of("createTime", "modifyTime", "owner", "lastModifiedBy");
    /**
     * Sentinel that `convert` returns when the text cannot become the setter's parameter type.
     * `setValue` then tries the next setter of that name, which a plain null could not signal,
     * since null is a valid argument for object-typed setters.
     */
    private static final Object NO_VALUE = new Object();
    /**
     * Cache from element name to mapped class, shared by every instance. It is built on the first
     * call to `implementationOf` and rebuilt while it is still empty.
     */
    private static Map<String, Class<? extends Entity>> s_classes;

    @Lazywired
    private ActualParameterFactory m_actualParameterFactory;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    /**
     * Takes every deferred reference registered in `m_references` during merging, and resolves all
     * of them at the start of `fixupReferences`.
     */
    @Lazywired
    private CloneHelper m_cloneHelper;
    @Lazywired
    private CredentialFactory m_credentialFactory;
    @Lazywired
    private DeployerApplicationFactory m_deployerApplicationFactory;
    @Lazywired
    private DeployerConfigurationFactory m_deployerConfigurationFactory;
    @Lazywired
    private DeployerFactory m_deployerFactory;
    @Lazywired
    private EnvironmentFactory m_environmentFactory;
    /**
     * Stores each object `create` makes and returns the stored one. It also finds artifacts and
     * artifact versions by name.
     */
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private FlowFactory m_flowFactory;
    @Lazywired
    private FormalParameterFactory m_formalParameterFactory;
    @Lazywired
    private JobFactory m_jobFactory;
    @Lazywired
    private PipelineFactory m_pipelineFactory;
    @Lazywired
    private PluginFactory m_pluginFactory;
    @Lazywired
    private ProcedureStepFactory m_procedureStepFactory;
    @Lazywired
    private ProcessDependencyFactory m_processDependencyFactory;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;
    @Lazywired
    private ResourceFactory m_resourceFactory;
    @Lazywired
    private StageFactory m_stageFactory;
    @Lazywired
    private TierMapFactory m_tierMapFactory;
    @Lazywired
    private TierMappingFactory m_tierMappingFactory;
    /**
     * Gives the factory of an entity type, through which `findExported` looks an object up by its
     * exported id.
     */
    @Lazywired
    private TypeManager m_typeManager;
    @Lazywired
    private WorkflowFactory m_workflowFactory;

    /**
     * Set by `initialize`. Each named object already in a merged collection, and each property
     * already in a merged sheet, is handed to `collect` with an action that removes it. `keep` is
     * called for each object the element merges again.
     */
    private CollectOrphansAction m_orphans;
    /**
     * Replaced by `initialize` with an empty holder, so references registered before are not
     * replayed; `fixupReferences` passes it to the clone helper.
     */
    private CollectionHolder m_references;
    /**
     * Tier map elements with the application holding them, queued until `fixupReferences`; the
     * linked map keeps the file's order.
     */
    @NotNull private final Map<Element, Application> m_tierMaps = new LinkedHashMap<>();
    /**
     * The projects merged under another name than their export's, by that name: the copies.
     */
    @NotNull private final Map<String, Project> m_copies = new HashMap<>();
    /**
     * Steps naming both a subproject and a subprocedure, revisited by `fixupReferences` so that a
     * copied subproject is named by its copy's name.
     */
    @NotNull private final List<ProcedureStepImpl> m_subprocedureCalls = new ArrayList<>();
    /**
     * Deployer elements with their release, made in `fixupReferences` after the tier maps.
     */
    @NotNull private final Map<Element, Release> m_deployers = new LinkedHashMap<>();
    /**
     * Process dependency wrappers with their process; their dependencies are made last in
     * `fixupReferences`, once every step of the process exists.
     */
    @NotNull private final Map<Element, Process> m_processDependencies = new LinkedHashMap<>();
    /**
     * The objects merged, by the id the export gave them ("project-&lt;id&gt;"), as log entries,
     * runs and usages name them.
     */
    @NotNull private final Map<String, Entity> m_merged = new HashMap<>();
    /**
     * When set, an item no name matches is looked up by its exported id, and collections whose
     * field Envers does not audit are left as they are.
     */
    private boolean m_preserveNames;
    /**
     * When set, every schedule merged ends up disabled, whatever the element says.
     */
    private boolean m_disableSchedules;
    /**
     * When set, a trackable object's "tracked" value is always set from "0".
     */
    private boolean m_disableProjectTracking;
    private boolean m_keepAuditFields;

    @Override
    public void initialize(@NotNull CollectOrphansAction orphans, boolean preserveNames, boolean disableSchedules,
                           boolean disableProjectTracking) {
        // The queues of elements and the `m_merged` and `m_copies` maps are not reset here; only
        // `fixupReferences` empties the queues.
        m_orphans = orphans;
        m_references = new CollectionHolderImpl();
        m_preserveNames = preserveNames;
        m_disableSchedules = disableSchedules;
        m_disableProjectTracking = disableProjectTracking;
    }

    /**
     * Whether the imported creation and modification times, owners and last modifiers are kept, as
     * a full import keeps them.
     */
    public void setKeepAuditFields(boolean keepAuditFields) {
        m_keepAuditFields = keepAuditFields;
    }

    @Nullable
    @Override
    public Entity merge(@NotNull Element element, @Nullable Entity container, @Nullable Entity existing,
                        @Nullable String name) throws InterruptedException {
        // The siblings are the container's collection named by the element plus "s", e.g. element
        // "procedure" under a project gives "procedures". There are none when an existing object
        // is given or there is no container.
        return merge(element, container, container == null || existing != null ? null
                : liveCollection(container, element.getName() + "s"), existing, name);
    }

    @Override
    public void fixupReferences() throws InterruptedException {
        // Runs first, so the parameters, credentials, zones, tiers and resources registered during
        // merging are attached before the later passes read them.
        m_cloneHelper.fixupReferences(m_references);
        // Example: a step whose subproject is "Demo", where "Demo" was merged as "Demo 2". If
        // "Demo 2" has the step's subprocedure, the step's subproject becomes "Demo 2"; otherwise
        // it stays "Demo".
        for (ProcedureStepImpl step : m_subprocedureCalls) {
            setValue(step, "subproject", copied(step.getSubproject(),
                    copy -> copy.getProcedure(step.getSubprocedure()) != null));
        }
        // Emptying each queue after its pass means a second call only runs the clone helper's
        // fixup on the same holder.
        m_subprocedureCalls.clear();
        for (Map.Entry<Element, Application> entry : m_tierMaps.entrySet()) {
            Element element = entry.getKey();
            Application application = entry.getValue();
            // The environment's project is resolved through the copies, so a map in a copied
            // project names the copy only where the copy holds an environment of that name.
            String environmentName = element.elementText("environmentName");
            String projectName = copied(element.elementText("environmentProjectName"),
                    copy -> m_environmentFactory.findByName(copy.getName(), environmentName) != null);
            Environment environment = m_environmentFactory.findByName(projectName, environmentName);
            // A map whose environment exists under neither name is skipped, and none of its
            // mappings are made.
            if (environment == null) {
                continue;
            }
            TierMap map = m_tierMapFactory.find(application, environment);
            // An existing map between the application and the environment is reused; only a
            // missing one is made, under the element's exported name.
            map = map != null ? map : m_tierMapFactory.create(exportedName(element), application, environment);
            // A map element without `tierMappings` gives no mappings. A mapping whose application
            // tier or environment tier is not found is skipped, and each found pair goes through
            // `createOrUpdate`.
            for (Element mapping : element.element("tierMappings") == null ? List.<Element>of()
                    : element.element("tierMappings").elements()) {
                ApplicationTier applicationTier = application.getApplicationTier(
                        mapping.elementText("applicationTierName"));
                EnvironmentTier environmentTier = environment.getEnvironmentTier(
                        mapping.elementText("environmentTierName"));
                if (applicationTier != null && environmentTier != null) {
                    m_tierMappingFactory.createOrUpdate(map, applicationTier, environmentTier);
                }
            }
        }
        m_tierMaps.clear();
        for (Map.Entry<Element, Release> entry : m_deployers.entrySet()) {
            // Runs after the tier maps and after the clone helper, so the applications a deployer
            // names can be found even when the file holds them after the release.
            mergeDeployer(entry.getValue(), entry.getKey());
        }
        m_deployers.clear();
        for (Map.Entry<Element, Process> entry : m_processDependencies.entrySet()) {
            Process process = entry.getValue();
            // Each child of the wrapper is one dependency, naming its source and target steps by
            // name within the same process.
            for (Element item : entry.getKey().elements()) {
                ProcessStep source = process.getProcessStep(item.elementText("processStepName"));
                ProcessStep target = process.getProcessStep(item.elementText("targetProcessStepName"));
                // A dependency is made only when both steps exist; its other simple values are
                // then set from the item as for any merged object.
                if (source != null && target != null) {
                    setValues(m_processDependencyFactory.create(process, source, target), item);
                }
            }
        }
        m_processDependencies.clear();
    }

    /**
     * Gives the release a deployer, if it has none, with the applications (of their names, which
     * the file may make later than the release) and their stages' configurations the element holds.
     */
    private void mergeDeployer(@NotNull Release release, @NotNull Element element) {
        Deployer deployer = release.getDeployer();
        // A release that already has a deployer keeps it; a new one is made in the release's
        // project and linked both ways.
        if (deployer == null) {
            deployer = m_deployerFactory.create(release.getProject(), null);
            release.setDeployer(deployer);
            deployer.setRelease(release);
        }
        // Emptied before the element's applications are added, so the element's list replaces what
        // the deployer held.
        deployer.getDeployerApplications().clear();
        for (Element item : element.element("deployerApplications") == null ? List.<Element>of()
                : element.element("deployerApplications").elements()) {
            // Applications are looked up by project name and name; one not found is skipped along
            // with its stage configurations.
            Application application = m_applicationFactory.findByName(item.elementText("applicationProjectName"),
                    item.elementText("applicationName"), null);
            if (application == null) {
                continue;
            }
            DeployerApplication deployerApplication = m_deployerApplicationFactory.create(deployer, application);
            setValues(deployerApplication, item);
            for (Element stage : item.element("deployerConfigurations") == null ? List.<Element>of()
                    : item.element("deployerConfigurations").elements()) {
                // One configuration is made for each stage name under the application, and its own
                // actual parameters are merged when the element has any.
                DeployerConfiguration configuration = m_deployerConfigurationFactory.create(deployerApplication,
                        stage.elementText("stageName"));
                setValues(configuration, stage);
                if (stage.element("actualParameters") != null) {
                    mergeActualParameters(configuration, stage.element("actualParameters"));
                }
            }
        }
    }

    /**
     * The name of the copy of the project of the name, where the copy holds the object referred to,
     * so that references between the copied objects name the copies; else the name.
     */
    @Nullable
    private String copied(@Nullable String projectName, @NotNull Predicate<Project> holds) {
        // A name with no copy, or a copy the predicate rejects, gives the name back unchanged; a
        // null name gives null.
        Project copy = m_copies.get(projectName);
        return copy != null && holds.test(copy) ? copy.getName() : projectName;
    }

    @Nullable
    @Override
    public Entity findExported(@NotNull Element element) {
        // The id comes from "<element>Id", e.g. "procedureId" for a "procedure" element.
        Class<? extends Entity> implementation = implementationOf(element.getName());
        String id = element.elementText(element.getName() + "Id");
        // Unknown element names and elements without an id give no object.
        if (implementation == null || id == null) {
            return null;
        }
        try {
            // `UUID.fromString` throws `IllegalArgumentException` for text that is not a UUID, so
            // such an id gives null instead of an error.
            return m_typeManager.getFactory(EntityTypeRegistry.typeOf(implementation)).findById(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The name the element gives its object: its "&lt;element&gt;Name".
     */
    @Nullable
    public static String exportedName(@NotNull Element element) {
        // Example: a "procedure" element gives the text of its "procedureName" child, or null when
        // there is no such child.
        return element.elementText(nameElement(element.getName()));
    }

    /**
     * The element that holds an object's name: "&lt;element&gt;Name", or its type's locator of
     * another name, as "configName" is an e-mail configuration's.
     */
    @NotNull
    private static String nameElement(@NotNull String element) {
        // The type's locator is used only when its name ends in "Name"; any other locator, or an
        // unknown type, falls back to "<element>Name".
        EntityType type = EntityTypeRegistry.fromName(element);
        ArgumentName locator = type == null ? null : type.getLocator();
        return locator != null && locator.name().endsWith("Name") ? locator.name() : element + "Name";
    }

    @Nullable
    private Entity merge(@NotNull Element element, @Nullable Entity container, @Nullable Collection<Object> siblings,
                         @Nullable Entity existing, @Nullable String name) throws InterruptedException {
        // An element with no mapped class makes nothing and gives null, which `mergeCollection`
        // takes as nothing to keep.
        Class<? extends Entity> implementation = implementationOf(element.getName());
        if (implementation == null) {
            return null;
        }
        // A name passed in wins over the exported one; a differing name is how a project becomes a
        // copy.
        String objectName = name != null ? name : exportedName(element);
        Entity entity = existing;
        // A new object is made; an existing named object is renamed only when the name differs,
        // and an object that is not `Named` keeps its name.
        if (entity == null) {
            entity = create(implementation, container, siblings, objectName, element);
        } else if (objectName != null && entity instanceof Named && !objectName.equals(((Named) entity).getName())) {
            setValue(entity, "name", objectName);
        }
        // Keyed by the entity type's name and the exported id, e.g. "job-<id>". Log entries, flow
        // runs and artifact usages merged later find their objects under these keys.
        m_merged.put(entity.getEntityType().getName() + "-" + element.elementText(element.getName() + "Id"), entity);
        // Runs before the registrations below, which read values it sets, such as a step's
        // subproject and subprocedure.
        setValues(entity, element);
        // Example: the export's "Demo" merged under the name "Demo 2" is recorded under "Demo", so
        // references to "Demo" can later name "Demo 2".
        if (entity instanceof Project && objectName != null && !objectName.equals(exportedName(element))) {
            m_copies.put(exportedName(element), (Project) entity);
        }
        // Only steps that call another procedure are queued; the check reads the values
        // `setValues` has just set.
        if (entity instanceof ProcedureStepImpl && ((ProcedureStepImpl) entity).getSubproject() != null
                && ((ProcedureStepImpl) entity).getSubprocedure() != null) {
            m_subprocedureCalls.add((ProcedureStepImpl) entity);
        }
        if (entity instanceof Release) {
            // The release is registered with its pipeline's project name, to be resolved in the
            // clone helper's fixup.
            m_cloneHelper.registerRelease(m_references, (Release) entity, element.elementText("pipelineProjectName"));
        }
        if (entity instanceof Component && element.elementText("refComponentName") != null) {
            // A component made from a reference is registered with the master component's name and
            // project.
            m_cloneHelper.registerComponentReferences(m_references, (Component) entity, Map.of("masterComponentName",
                    element.elementText("refComponentName"), "masterComponentProjectName",
                    element.elementText("refComponentProjectName")));
        }
        // The tier's resource count is registered as text, to be resolved with the template's
        // resources.
        if (entity instanceof EnvironmentTemplateTier && element.elementText("resourceCount") != null) {
            m_cloneHelper.registerResourceCountForEnvironmentTemplateTierToResourceTemplate(m_references,
                    (EnvironmentTemplateTier) entity, element.elementText("resourceCount"));
        }
        // The target state is registered by name, since it may be merged after the transition.
        if (entity instanceof FlowTransition && element.elementText("targetState") != null) {
            m_cloneHelper.registerFlowTransitionToTargetStateReference(m_references, (FlowTransition) entity,
                    element.elementText("targetState"));
        }
        // Each child goes to the first branch whose element name and object kind match. Task
        // approvers become one comma-joined text, so "a" and "b" give "a,b". Group users are added
        // one at a time, and a plugin is promoted only for "1". Any other child is taken as a
        // collection property.
        for (Element child : element.elements()) {
            String property = child.getName();
            // A property sheet is merged whatever else the object holds, so every container keeps
            // its sheet in step with the file.
            if ("propertySheet".equals(property) && entity instanceof PropertySheetContainer) {
                mergeSheet((PropertySheetContainer) entity, child);
            } else if ("actualParameters".equals(property) && entity instanceof ActualParameterContainer) {
                mergeActualParameters((ActualParameterContainer) entity, child);
            } else if ("attachedParameters".equals(property) && entity instanceof ParameterAttachable
                    || "attachedCredentials".equals(property) && entity instanceof Credentiable
                    || "components".equals(property) && entity instanceof ApplicationTier
                    || property.startsWith("resource") && entity instanceof EnvironmentTier
                    || property.matches("resource(Template)?Names") && entity instanceof EnvironmentTemplateTier) {
                // The `&&` binds tighter than `||`, so each property name is paired only with its
                // own object kind. `startsWith("resource")` sends any "resource…" child of an
                // environment tier to `mergeAttached`.
                mergeAttached(entity, property, child);
            } else if ("flow".equals(property) && entity instanceof TaskContainer) {
                // The stage's (or gate's) flow, made with it, runs its tasks.
                Flow flow = ((TaskContainer) entity).getFlow();
                // The flow is passed as the existing object, with its own name, so it is merged in
                // place and never renamed.
                merge(child, null, null, flow, flow.getName());
            } else if ("gates".equals(property) && entity instanceof Stage) {
                for (Element gate : child.elements()) {
                    // The gate is found by its type, parsed from the gate element's "gateType"
                    // text, and merged into; gates are never made here.
                    Gate made = ((Stage) entity).getGate(GateType.valueOf(gate.elementText("gateType")));
                    merge(gate, null, null, made, null);
                }
            } else if ("approver".equals(property) && entity instanceof TaskImpl) {
                ((TaskImpl) entity).setTaskApprovers(child.elements().stream().map(Element::getText)
                        .collect(Collectors.joining(",")));
            } else if ("deployer".equals(property) && entity instanceof Release) {
                // Made once all is merged: a deployer names applications the file may hold later.
                m_deployers.put(child, (Release) entity);
            } else if ("processDependencies".equals(property) && entity instanceof Process) {
                // Made once all is merged, as its steps are.
                ((Process) entity).getProcessDependencies().clear();
                // The process's current dependencies are emptied just before, so those queued here
                // replace them.
                m_processDependencies.put(child, (Process) entity);
            } else if ("targetState".equals(property) && entity instanceof TransitionDefinition) {
                // The transition's target state is registered by the element's text, resolved once
                // all states exist.
                m_cloneHelper.registerTransitionDefinitionToTargetStateReference(m_references,
                        (TransitionDefinition) entity, child.getText());
            } else if ("tierMaps".equals(property) && entity instanceof Application) {
                // Made once all is merged: a map names an environment the file may hold later.
                for (Element map : child.elements()) {
                    // Each map element is queued on its own, keyed by that element, so one
                    // application can queue several maps.
                    m_tierMaps.put(map, (Application) entity);
                }
            } else if ("userName".equals(property) && entity instanceof GroupEntity) {
                ((GroupEntity) entity).addUser(child.getText());
            } else if ("promoted".equals(property) && entity instanceof Plugin) {
                ((Plugin) entity).updatePromoted("1".equals(child.getText()));
            } else if ("zoneName".equals(property) && entity instanceof ZoneReferenceable) {
                // The zone is registered by name and attached in the clone helper's fixup.
                m_cloneHelper.registerZoneReferenceable(m_references, (ZoneReferenceable) entity, child.getText());
            } else if ("applicationTierName".equals(property) && entity instanceof ProcessStep) {
                // A process step's application tier is registered by name, as the tier may come
                // later in the file.
                m_cloneHelper.registerProcessStepToApplicationTierReference(m_references, (ProcessStep) entity,
                        child.getText());
            } else {
                // Null when the object has no collection or map of that name; the child is then
                // ignored.
                Collection<Object> collection = liveCollection(entity, property);
                // Objects whose container's change history does not record them keep their own
                // history: a revert (an import preserving names) leaves them as they are.
                if (collection != null && !(m_preserveNames && isNotAudited(entity, property))) {
                    // With names preserved, a collection whose field Envers does not audit is not
                    // touched at all, so its items are neither merged nor orphaned.
                    mergeCollection(entity, collection, child);
                }
            }
        }
        // The object is already stored: a new one was stored by `create`, and an existing one was
        // given.
        return entity;
    }

    /**
     * Merges the items of a collection element into the live collection of the object: an item
     * of the name of one there merges into it, the others are made; those there that no item
     * names are orphans.
     */
    private void mergeCollection(@NotNull Entity owner, @NotNull Collection<Object> collection, @NotNull Element wrapper)
            throws InterruptedException {
        // Iterates a snapshot, since the actions handed to `collect` remove items from the live
        // collection.
        for (Object item : new ArrayList<>(collection)) {
            if (item instanceof PersistentCredential || item instanceof Environment) {
                // Credentials and environments go through their factories, which detach them from
                // the objects that name them.
                m_orphans.collect(item, () -> {
                    // Removing the environment or credential from the collection comes before the
                    // factory's delete.
                    collection.remove(item);
                    if (item instanceof Environment) {
                        m_environmentFactory.delete((Environment) item);
                    } else {
                        m_credentialFactory.delete((PersistentCredential) item);
                    }
                });
            } else if (item instanceof Named) {
                // Unnamed items are never offered as orphans, so they stay whatever the element
                // holds.
                m_orphans.collect(item, () -> collection.remove(item));
            }
        }
        // Each item is matched to an object already in the collection by exported name; if several
        // share the name, the last one iterated is used.
        for (Element item : wrapper.elements()) {
            String itemName = exportedName(item);
            Entity existing = null;
            for (Object candidate : collection) {
                if (candidate instanceof Named && ((Named) candidate).getName().equals(itemName)) {
                    existing = (Entity) candidate;
                }
            }
            // With names preserved, an item no name matches can still find its object by exported
            // id, but only if that object is in this collection; e.g. a renamed procedure of this
            // project.
            if (existing == null && m_preserveNames) {
                Entity exported = findExported(item);
                existing = exported != null && collection.contains(exported) ? exported : null;
            }
            // The exported name is passed on, so a matched object keeps it and a new one is made
            // with it.
            Entity merged = merge(item, owner, collection, existing, itemName);
            if (merged != null) {
                // Marks the merged object as kept, so the removal action queued for it above is
                // not needed; a null from an unknown element keeps nothing.
                m_orphans.keep(merged);
            }
        }
    }

    @NotNull
    private Entity create(@NotNull Class<? extends Entity> implementation, @Nullable Entity container,
                          @Nullable Collection<Object> siblings, @Nullable String name, @NotNull Element element) {
        // Only log entries and artifact version usages may come without a name; any other nameless
        // element fails as invalid XML.
        if (name == null && implementation != LogEntryImpl.class && implementation != ArtifactVersionUsageImpl.class) {
            throw EcException.code(ErrorCodes.InvalidXml)
                    .message("The exported %s has no name", EntityTypeRegistry.typeOf(implementation).getName())
                    .build();
        }
        Entity entity;
        // The owning project's name, used below by plugins, jobs, workflows and flow runs to find
        // their project.
        String projectName = element.elementText("projectName");
        if (implementation == ProjectImpl.class) {
            // Objects with a factory are made through it; the factory's own links to the container
            // stand in for the generic sibling handling at the end.
            entity = m_projectFactory.create(name);
        } else if (implementation == ProcedureStepImpl.class && container instanceof Procedure) {
            entity = m_procedureStepFactory.create((Procedure) container, name);
        } else if (implementation == FormalParameterImpl.class && container instanceof FormalParameterContainer) {
            entity = m_formalParameterFactory.create((FormalParameterContainer) container, name);
        } else if (implementation == PluginImpl.class) {
            // A plugin is made with its key and version, in the project the file made before it.
            entity = m_pluginFactory.create(m_projectFactory.findByName(projectName),
                    element.elementText("pluginKey"), element.elementText("pluginVersion"));
        } else if (implementation == PipelineImpl.class && container instanceof Project) {
            entity = m_pipelineFactory.create((Project) container, true, name);
        } else if (implementation == LogEntryImpl.class) {
            // An entry is made on the objects merged from its container and subject; a subject
            // the export does not hold, as a workflow's state, is its container.
            Entity logged = m_merged.get(element.elementText("container"));
            // The container must already be merged under its key; the severity text must be a
            // `Severity` constant name.
            entity = new LogEntryImpl(logged, m_merged.getOrDefault(element.elementText("subject"), logged),
                    element.elementText("message"), Severity.valueOf(element.elementText("severity")),
                    element.elementText("principal"));
        } else if (implementation == JobImpl.class) {
            // A job is made with its root step, as one a tool outside the server runs.
            JobFactoryState state = new JobFactoryState();
            // The project is found by name, and the job is made from its procedure of the
            // element's "procedureName".
            Project project = m_projectFactory.findByName(projectName);
            m_jobFactory.createFromProject(state, project, project.getProcedure(element.elementText("procedureName")),
                    null, null);
            // The job comes from the factory state after `createFromProject`, then gets the
            // exported name and the priority through the generic setter.
            entity = state.getJob();
            setValue(entity, "name", name);
            setValue(entity, "jobPriority", element.elementText("priority"));
            // An error is added only when the element holds an error code, which must be an
            // `ErrorCodes` constant name.
            if (element.elementText("errorCode") != null) {
                ((JobImpl) entity).addError(ErrorCodes.valueOf(element.elementText("errorCode")),
                        element.elementText("errorMessage"));
            }
        } else if (implementation == ArtifactImpl.class) {
            // An artifact is made from its group id and key alone; its other values come through
            // `setValues` in `merge`.
            entity = new ArtifactImpl(element.elementText("groupId"), element.elementText("artifactKey"));
        } else if (implementation == ArtifactVersionImpl.class) {
            // The artifact is found through the DAO by the element's artifact name.
            entity = new ArtifactVersionImpl(m_dao.<Artifact>findEntityByName(Type.artifact,
                    element.elementText("artifactName")), element.elementText("version"));
        } else if (implementation == ArtifactVersionUsageImpl.class) {
            // The export holds no job steps: the usage is the job's, on its root step.
            Job job = (Job) m_merged.get("job-" + element.elementText("jobId"));
            // The job must have been merged earlier from this file, under "job-" plus its exported
            // id; the usage hangs on that job's root step.
            entity = new ArtifactVersionUsageImpl(m_dao.<ArtifactVersion>findEntityByName(Type.artifactVersion,
                    element.elementText("artifactVersionName")), job.getRootStep(),
                    element.elementText("componentName"), element.elementText("resourceName"));
        } else if (implementation == WorkflowImpl.class) {
            // A workflow is made with the states and transitions of its definition, if it is there.
            Project project = m_projectFactory.findByName(projectName);
            // Without the definition, the workflow is made reflectively in the project. With it,
            // the workflow factory builds it in the current context, and the name is then set on
            // it.
            WorkflowDefinition definition = project.getWorkflowDefinition(element.elementText("workflowDefinitionName"));
            WorkflowImpl workflow = (WorkflowImpl) (definition == null ? instantiate(implementation, project, name)
                    : m_workflowFactory.create(ContextStack.getCurrentContext(), definition, null, List.of()));
            workflow.setName(name);
            // Both the starting and the active state are looked up by name among the states the
            // workflow was made with.
            workflow.setStartingState(workflow.getState(element.elementText("startingState")));
            workflow.setActiveState(workflow.getState(element.elementText("activeState")));
            entity = workflow;
        } else if (implementation == FlowRuntimeImpl.class) {
            // A run of a pipeline, stage or gate names its flow by that object's exported id; a
            // release's deployment runs no flow.
            Entity runs = m_merged.get(element.elementText("flowName"));
            // Otherwise the text is taken as a flow's name in the element's project. With no flow
            // found, the run is made reflectively in that project.
            Flow flow = runs instanceof Pipeline ? ((Pipeline) runs).getFlow()
                    : runs instanceof TaskContainer ? ((TaskContainer) runs).getFlow()
                    : m_flowFactory.findByName(projectName, element.elementText("flowName"));
            entity = flow != null ? new FlowRuntimeImpl(flow, name)
                    : instantiate(implementation, m_projectFactory.findByName(projectName), name);
        } else if (implementation == StageImpl.class && container instanceof StageContainer) {
            // A stage is made last of its pipeline, with its gates and flows.
            entity = m_stageFactory.create((StageContainer) container, name);
        } else {
            // A task runs by the state of its name of its container's flow, merged before it.
            entity = implementation == TaskImpl.class && container instanceof TaskContainer
                    ? new TaskImpl((TaskContainer) container, name,
                            ((TaskContainer) container).getFlow().getFlowState(name))
                    : instantiate(implementation, container, name);
            // Only objects made here are added to the siblings, and only if not there already; for
            // a map-backed collection, the add puts the object under its name.
            if (siblings != null && !siblings.contains(entity)) {
                siblings.add(entity);
            }
        }
        // Every made object is stored through the DAO, and the stored instance is what callers
        // merge into.
        return m_dao.store(entity);
    }

    /**
     * A new object through the first of its constructors that takes (container, name), (name) or
     * nothing; the container and the name the constructor does not take are set through the
     * setters.
     */
    @NotNull
    private static Entity instantiate(@NotNull Class<? extends Entity> implementation, @Nullable Entity container,
                                      @NotNull String name) {
        // A (container, name) constructor is used at once. Otherwise the last one-String
        // constructor found is preferred over the last no-argument one. Private constructors work
        // too, through `setAccessible`.
        try {
            Constructor<?> byName = null;
            Constructor<?> bare = null;
            for (Constructor<?> constructor : implementation.getDeclaredConstructors()) {
                Class<?>[] parameters = constructor.getParameterTypes();
                // The first parameter must accept the container's runtime class, and the container
                // must be given.
                if (parameters.length == 2 && container != null && parameters[0].isInstance(container)
                        && parameters[1] == String.class) {
                    constructor.setAccessible(true);
                    return (Entity) constructor.newInstance(container, name);
                } else if (parameters.length == 1 && parameters[0] == String.class) {
                    byName = constructor;
                } else if (parameters.length == 0) {
                    bare = constructor;
                }
            }
            Entity entity;
            if (byName != null) {
                byName.setAccessible(true);
                entity = (Entity) byName.newInstance(name);
            } else if (bare != null) {
                bare.setAccessible(true);
                entity = (Entity) bare.newInstance();
                // A no-argument object gets its name through the generic setter, which skips it
                // silently when there is no name setter.
                setValue(entity, "name", name);
            } else {
                throw new IllegalStateException(implementation.getName() + " has no constructor an import can use");
            }
            // Only the one-String and no-argument paths reach here, so the container goes through
            // a setter named after its type.
            if (container != null) {
                setContainer(entity, container);
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            // A failure inside a constructor surfaces as `IllegalStateException`, with the
            // constructor's exception as cause.
            throw new IllegalStateException("Cannot make a " + implementation.getName(), e);
        }
    }

    private static void setContainer(@NotNull Entity entity, @NotNull Entity container) {
        // Example: a container of type "project" gives "setProject". The first public setter of
        // that name whose parameter accepts the container is called; with none, nothing is set.
        String setter = "set" + capitalize(container.getEntityType().getName());
        for (Method method : entity.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(container)) {
                invoke(entity, method, container);
                return;
            }
        }
    }

    /**
     * Sets each simple value of the element through the object's setter of its name; the
     * object's own id and name, and those of its containers, stay as they are.
     */
    private void setValues(@NotNull Entity entity, @NotNull Element element) {
        // Skipped: children with nested elements (collections, sheets, parameters), every "…Id",
        // the object's own name element, and container names such as "projectName". Audit fields
        // are skipped too unless kept. Under "procedure", "description" is set but "procedureName"
        // and "projectName" are not.
        String own = element.getName();
        Collection<String> containers = entity.getEntityType().getContainers().stream()
                .map(type -> type.getName() + "Name").collect(Collectors.toSet());
        for (Element child : element.elements()) {
            String property = child.getName();
            if (!child.elements().isEmpty() || property.endsWith("Id") || property.equals(nameElement(own))
                    || containers.contains(property) || AUDIT_FIELDS.contains(property) && !m_keepAuditFields) {
                continue;
            }
            String text = child.getText();
            // Replaces the text rather than skipping it, so a trackable object is set untracked
            // even when the element says "1".
            if ("tracked".equals(property) && entity instanceof Trackable && m_disableProjectTracking) {
                text = "0";
            }
            setValue(entity, property, text);
        }
        // Disabled after all values are set, so a "disabled" value in the element cannot re-enable
        // the schedule.
        if (m_disableSchedules && entity instanceof Schedule) {
            ((Schedule) entity).setDisabled(true);
        }
    }

    /**
     * Sets the property through its one-argument setter (a protected one too), the text converted
     * to the setter's type; a property without such a setter, or of a type text does not give, is
     * left.
     */
    static void setValue(@NotNull Object object, @NotNull String property, @Nullable Object value) {
        // The setter's name comes from the export's getter, minus "get" or "is": "isTracked" gives
        // "setTracked". Without a getter, the property name is capitalized.
        Method getter = InfosetStreamer.findProperty(object.getClass(), property);
        String setter = "set" + (getter == null ? capitalize(property)
                : getter.getName().replaceFirst("^(get|is)(?=[A-Z])", ""));
        // Non-private methods of the class and its superclasses, so a protected setter is found as
        // well.
        for (Method method : ReflectionUtils.getUniqueDeclaredMethods(object.getClass(),
                method -> !Modifier.isPrivate(method.getModifiers()))) {
            // Overloads are tried in turn; the first whose conversion gives a value is called.
            // Values that are not text, like the name passed by `instantiate`, go through
            // unconverted.
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                Object converted = value instanceof String || value == null
                        ? convert((String) value, method.getParameterTypes()[0]) : value;
                // `NO_VALUE` means this overload cannot take the text; if no overload can, the
                // property is left as it is.
                if (converted != NO_VALUE) {
                    invoke(object, method, converted);
                    return;
                }
            }
        }
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(@Nullable String text, @NotNull Class<?> type) {
        // Missing text sets null on object types; primitive setters get `NO_VALUE` and are
        // skipped.
        if (text == null) {
            return type.isPrimitive() ? NO_VALUE : null;
        }
        // Primitive parameters are boxed first, so "int" and "Integer" share the `Integer` branch.
        Class<?> boxed = ClassUtils.resolvePrimitiveIfNecessary(type);
        try {
            if (boxed == String.class || boxed == Object.class) {
                return text;
            } else if (boxed == Boolean.class) {
                // Only "1" and "true" (any case) give true; "0", "yes" and any other text give
                // false.
                return "1".equals(text) || "true".equalsIgnoreCase(text);
            } else if (boxed == Integer.class) {
                return Integer.valueOf(text);
            } else if (boxed == Long.class) {
                return Long.valueOf(text);
            } else if (boxed == Double.class) {
                return Double.valueOf(text);
            } else if (boxed == UUID.class) {
                return UUID.fromString(text);
            } else if (boxed.isEnum()) {
                // Enum text must be a constant's exact name, or `valueOf` throws and the import
                // fails as invalid XML.
                return Enum.valueOf((Class<Enum>) boxed, text);
            } else if (boxed == Date.class) {
                // A new formatter each call, as `SimpleDateFormat` is not thread-safe. Text is
                // read as UTC with milliseconds and a literal "Z".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(text);
            }
        } catch (IllegalArgumentException | ParseException e) {
            // Number parsing throws `NumberFormatException`, a subclass of
            // `IllegalArgumentException`, so bad numbers, UUIDs, enum names and dates all end as
            // invalid XML.
            throw EcException.code(ErrorCodes.InvalidXml).cause(e)
                    .message("'%s' is not a value of %s", text, boxed.getSimpleName()).build();
        }
        // Any other parameter type, such as an entity, takes no text, and the next overload is
        // tried.
        return NO_VALUE;
    }

    private static void invoke(@NotNull Object object, @NotNull Method method, @Nullable Object value) {
        try {
            // Lets protected setters found by `setValue` be called.
            method.setAccessible(true);
            method.invoke(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + method, e);
        } catch (InvocationTargetException e) {
            // A runtime exception thrown by the setter is rethrown as is, so domain errors reach
            // the caller unwrapped.
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException("Cannot call " + method, e.getCause());
        }
    }

    /**
     * Gives the object a property sheet, if it has none, and merges the element's properties
     * into it.
     */
    private void mergeSheet(@NotNull PropertySheetContainer owner, @NotNull Element element) {
        PropertySheet sheet = owner.getPropertySheet();
        if (sheet == null) {
            // The owner is given a key before a new sheet is made for it.
            m_dao.assignKey(owner);
            sheet = m_propertySheetFactory.create(owner);
        }
        mergeProperties(sheet, element);
    }

    private void mergeProperties(@NotNull PropertySheet sheet, @NotNull Element element) {
        // Each current property is offered as an orphan, with its deletion as the action; those
        // the element names again are kept below.
        for (Property<?> property : new ArrayList<>(sheet.getProperties().values())) {
            m_orphans.collect(property, () -> ((PropertySheetImpl) sheet).deleteProperty(property));
        }
        // Only "property" children are read. An item with a nested sheet becomes a sheet property;
        // any other item becomes a string property.
        for (Element item : element.elements("property")) {
            String name = item.elementText("propertyName");
            Property<?> existing = sheet.getProperty(name);
            Element nested = item.element("propertySheet");
            AbstractProperty<?> property;
            if (nested != null) {
                // A property whose kind differs from the element's is replaced: a string property
                // named where the element holds a sheet gives way to a new sheet property of that
                // name.
                if (!(existing instanceof PropertySheetPropertyImpl)) {
                    property = new PropertySheetPropertyImpl(name, sheet.getPropertySheetOwner());
                    replace(sheet, existing, property);
                } else {
                    // An existing sheet property is merged into, so its nested properties go
                    // through the same orphan rule.
                    property = (PropertySheetPropertyImpl) existing;
                }
                mergeProperties(((PropertySheetPropertyImpl) property).getPropertySheet(), nested);
            } else {
                if (!(existing instanceof StringPropertyImpl)) {
                    property = new StringPropertyImpl(name, item.elementText("value"));
                    replace(sheet, existing, property);
                } else {
                    property = (StringPropertyImpl) existing;
                }
                StringPropertyImpl string = (StringPropertyImpl) property;
                // The value is set again on new and existing properties alike. A missing
                // "expandable" counts as expandable; only "0" turns it off.
                string.setValue(item.elementText("value"));
                string.setExpandable(!"0".equals(item.elementText("expandable")));
            }
            // A missing description clears the existing one.
            property.setDescription(item.elementText("description"));
            // Kept, so the deletion queued for this property above is not needed.
            m_orphans.keep(property);
        }
    }

    private void replace(@NotNull PropertySheet sheet, @Nullable Property<?> existing, @NotNull AbstractProperty<?> property) {
        // The replaced property is marked kept and deleted here directly, before the new one is
        // added under the same name.
        if (existing != null) {
            m_orphans.keep(existing);
            ((PropertySheetImpl) sheet).deleteProperty(existing);
        }
        m_propertySheetFactory.add(sheet, property);
    }

    private void mergeActualParameters(@NotNull ActualParameterContainer container, @NotNull Element element) {
        // With duplicate parameter names, the last value in the file wins.
        Map<String, String> values = new HashMap<>();
        for (Element item : element.elements("actualParameter")) {
            values.put(item.elementText("actualParameterName"), item.elementText("value"));
        }
        PropertySheet existing = container.getActualParameters();
        // Parameters the element does not name are deleted at once, not offered as orphans.
        if (existing != null) {
            for (Property<?> parameter : new ArrayList<>(existing.getProperties().values())) {
                if (!values.containsKey(parameter.getName())) {
                    ((PropertySheetImpl) existing).deleteProperty(parameter);
                }
            }
        }
        // Every named parameter goes through the factory, whether it exists already or not.
        values.forEach((name, value) -> m_actualParameterFactory.setActualParameter(container, name, value));
    }

    /**
     * Detaches the parameters (or credentials) attached to the step, or the components of a tier
     * (the resources and pools of an environment tier, the resources and resource templates of a
     * template tier), and registers those the element names, to be attached once all is merged.
     */
    private void mergeAttached(@NotNull Entity step, @NotNull String property, @NotNull Element element) {
        // The current attachments are emptied before any are registered, so only those the element
        // names are attached in the fixup.
        Collection<Object> attached = liveCollection(step, property);
        if (attached != null) {
            attached.clear();
        }
        // An environment tier loses both its resources and its pools, whichever of the two the
        // child names.
        if (step instanceof EnvironmentTier) {
            ((EnvironmentTier) step).getResources().clear();
            ((EnvironmentTier) step).getResourcePools().clear();
        }
        // Each child's text is one name. Parameters, pools and resource templates are registered
        // by name. Resources are looked up now and skipped when not found. Other names become
        // component references in the tier's application, or, for any other object, credentials.
        for (Element name : element.elements()) {
            if ("attachedParameters".equals(property)) {
                m_cloneHelper.registerAttachedParameter(m_references, (ParameterAttachable) step, name.getText());
            } else if ("resourcePoolNames".equals(property)) {
                m_cloneHelper.registerEnvironmentTierToResourcePool(m_references, (EnvironmentTier) step, name.getText());
            } else if ("resourceTemplateNames".equals(property)) {
                m_cloneHelper.registerEnvironmentTemplateTierToResourceTemplate(m_references,
                        (EnvironmentTemplateTier) step, name.getText());
            } else if (step instanceof EnvironmentTemplateTier) {
                // Unknown resource names are skipped without error.
                Resource resource = m_resourceFactory.findByName(name.getText());
                if (resource != null) {
                    m_cloneHelper.registerEnvironmentTemplateTierToResource(m_references,
                            (EnvironmentTemplateTier) step, resource);
                }
            } else if (step instanceof EnvironmentTier) {
                Resource resource = m_resourceFactory.findByName(name.getText());
                if (resource != null) {
                    m_cloneHelper.registerEnvironmentTierToResource(m_references, (EnvironmentTier) step, resource);
                }
            } else if (step instanceof ApplicationTier) {
                // The component is named within the tier's own application.
                m_cloneHelper.registerApplicationTierToComponentReference(m_references, (ApplicationTier) step,
                        new ComponentReference(name.getText(), ((ApplicationTier) step).getApplication().getName()));
            } else {
                // Reached for "attachedCredentials" on a `Credentiable` object.
                m_cloneHelper.registerAttachedCredential(m_references, (Credentiable) step, name.getText());
            }
        }
    }

    /**
     * The collection the object's export property of the name gives, e.g. a project's
     * "procedures", which adding to or removing from stores or deletes; null for none. A map by
     * name, e.g. an application's "applicationTiers", gives its values, an object added going
     * under its name.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static Collection<Object> liveCollection(@NotNull Object owner, @NotNull String property) {
        // The getter is the one the export uses for the property name.
        Method getter = InfosetStreamer.findProperty(owner.getClass(), property);
        // A property that is neither a collection nor a map gives null, and callers then skip the
        // element.
        if (getter == null || !Collection.class.isAssignableFrom(getter.getReturnType())
                && !Map.class.isAssignableFrom(getter.getReturnType())) {
            return null;
        }
        try {
            // A map is wrapped as a collection of its values. `remove` works through the values
            // iterator, which removes the map entry, and `contains` compares while iterating.
            if (Map.class.isAssignableFrom(getter.getReturnType())) {
                Map<String, Object> map = (Map<String, Object>) getter.invoke(owner);
                return new AbstractCollection<>() {
                    @Override
                    public Iterator<Object> iterator() {
                        return map.values().iterator();
                    }

                    @Override
                    public int size() {
                        return map.size();
                    }

                    @Override
                    public boolean add(Object item) {
                        // Puts the object under its name; true unless that same object was already
                        // there.
                        return map.put(((Named) item).getName(), item) != item;
                    }
                };
            }
            // The getter's own collection is returned, not a copy, so changes reach the object.
            return (Collection<Object>) getter.invoke(owner);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Cannot read " + property + " of " + owner, e);
        }
    }

    private static boolean isNotAudited(@NotNull Object owner, @NotNull String property) {
        Method getter = InfosetStreamer.findProperty(owner.getClass(), property);
        // The field takes the getter's name minus "get" or "is", decapitalized: "getProcedures"
        // gives "procedures".
        Field field = getter == null ? null : ReflectionUtils.findField(owner.getClass(),
                Introspector.decapitalize(getter.getName().replaceFirst("^(get|is)(?=[A-Z])", "")));
        // True only for a field carrying Hibernate Envers' `@NotAudited`; a missing getter or
        // field gives false.
        return field != null && field.isAnnotationPresent(NotAudited.class);
    }

    /**
     * The mapped class of the objects an element of the name stands for: the class whose infoset
     * type, or else its entity type, has the name.
     */
    @Nullable
    static synchronized Class<? extends Entity> implementationOf(@NotNull String elementName) {
        // Built under the method's lock, so concurrent first callers build it once.
        if (s_classes == null || s_classes.isEmpty()) {
            Map<String, Class<? extends Entity>> classes = new HashMap<>();
            for (EntityType type : EntityTypeRegistry.allTypes()) {
                for (Class<? extends Entity> implementation : type.getImplementationClasses()) {
                    InfosetType infosetType = AnnotatedElementUtils.findMergedAnnotation(implementation, InfosetType.class);
                    // An infoset type with a non-empty name wins over the entity type's name.
                    String name = infosetType != null && !infosetType.name().isEmpty() ? infosetType.name() : type.getName();
                    // Where two classes give the same name, the first one registered keeps it.
                    classes.putIfAbsent(name, implementation);
                }
            }
            s_classes = classes;
        }
        // Unknown names give null.
        return s_classes.get(elementName);
    }

    @NotNull
    private static String capitalize(@NotNull String name) {
        // Example: "project" gives "Project".
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * The container of an object, as its type names it.
     */
    @Nullable
    static Entity containerOf(@NotNull Entity entity) {
        // The type's own factory logic decides which object is the container.
        return DefaultEntityFactory.containerOf(entity.getEntityType(), entity);
    }
}
