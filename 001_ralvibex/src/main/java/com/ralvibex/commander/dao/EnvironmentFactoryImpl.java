/*
 * Implements EnvironmentFactory with Dao queries and a set of other factories. create stores the
 * environment first, then, given an application, a tier map with one environment tier and one
 * mapping per application tier. createUsingEnvironmentTemplate builds on create without an
 * application. It links the environment to its template both ways and gives each template tier an
 * environment tier. Resources are cloned through the privileged createResource operation, and each
 * resource template gets a provisioning container. A teardown handler is added, then the
 * template's usage count rises. The lookups of deployed applications and inventory hand off to the
 * deployment history and inventory item factories.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.dao.ScrollableResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.ApplicationTier;
import com.ralvibex.domain.EnvTemplTierResourceTemplMapping;
import com.ralvibex.domain.EnvTemplTierResourceTemplMappingImpl;
import com.ralvibex.domain.Environment;
import com.ralvibex.domain.EnvironmentApplication;
import com.ralvibex.domain.EnvironmentImpl;
import com.ralvibex.domain.EnvironmentInventory;
import com.ralvibex.domain.EnvironmentInventoryItem;
import com.ralvibex.domain.EnvironmentTemplate;
import com.ralvibex.domain.EnvironmentTemplateTier;
import com.ralvibex.domain.EnvironmentTier;
import com.ralvibex.domain.EnvironmentTierImpl;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Resource;
import com.ralvibex.domain.ResourcePool;
import com.ralvibex.domain.ResourceTemplate;
import com.ralvibex.domain.ResourceTemplateProperties;
import com.ralvibex.domain.TierMap;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.ContextFactory;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnvironmentFactoryImpl implements EnvironmentFactory {
    /**
     * What provisioned pools and cloned resources have in place of each run of whitespace and each
     * plus sign of their names: an underscore.
     */
    private static final Pattern WHITESPACE_PLUS_SIGN = Pattern.compile("\\s+|\\+");
    /**
     * Origin set on every pool that provisionPool creates.
     */
    private static final String ENVIRONMENT_TEMPLATE_ORIGIN = "environmentTemplate";

    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;
    @Lazywired
    private ProjectFactory m_projectFactory;
    @Lazywired
    private ContextFactory m_contextFactory;
    /**
     * Run in a privileged context by cloneResource, once for each cloned resource.
     */
    @Lazywired
    private Operation<?, ?> m_createResourceOperation;
    @Lazywired
    private ResourceFactory m_resourceFactory;
    @Lazywired
    private ResourcePoolFactory m_resourcePoolFactory;
    @Lazywired
    private ResourceTemplateFactory m_resourceTemplateFactory;
    @Lazywired
    private EnvironmentTierFactory m_environmentTierFactory;
    @Lazywired
    private EnvironmentTemplateFactory m_environmentTemplateFactory;
    @Lazywired
    private TierMapFactory m_tierMapFactory;
    @Lazywired
    private TierMappingFactory m_tierMappingFactory;
    @Lazywired
    private ProcedureDescriptorFactory m_procedureDescriptorFactory;
    @Lazywired
    private ProcedureDescriptorContainerFactory m_procedureDescriptorContainerFactory;
    @Lazywired
    private DeploymentHistoryItemFactory m_deploymentHistoryItemFactory;
    @Lazywired
    private EnvironmentInventoryItemFactory m_environmentInventoryItemFactory;

    @NotNull
    @Override
    public Environment create(@NotNull Project project, @NotNull String name, @Nullable Application application) {
        // Stored before anything else so the tier map, tiers and mappings can refer to a persisted
        // environment.
        Environment environment = m_dao.store(new EnvironmentImpl(project, name));
        if (application != null) {
            TierMap map = m_tierMapFactory.create(null, application, environment);
            // The application must be an ApplicationImpl. Each application tier gets a new
            // environment tier of the same name and a mapping to it, so an application with tiers
            // web and db yields environment tiers web and db.
            for (ApplicationTier applicationTier : ((ApplicationImpl) application).getApplicationTiers().values()) {
                m_tierMappingFactory.createOrUpdate(map, applicationTier,
                        m_environmentTierFactory.create(environment, applicationTier.getName()));
            }
            // The map is stored only after all its mappings have been added.
            m_dao.store(map);
        }
        return environment;
    }

    @Nullable
    @Override
    public Environment findByName(@NotNull String projectName, @NotNull String name) {
        // Gives null when no project has that name, without querying environments. uniqueResult
        // fails if the project held two environments of the name.
        Project project = m_projectFactory.findByName(projectName);
        return project == null ? null : (Environment) m_dao.criteria(EnvironmentImpl.class)
                .add(Restrictions.eq("project", project)).add(Restrictions.eq("name", name)).uniqueResult();
    }

    @Nullable
    @Override
    public Environment findByName(@NotNull String name) {
        // setMaxResults(1) keeps uniqueResult from failing when several projects have an
        // environment of the name. With no order given, which one comes back is not fixed.
        return (Environment) m_dao.criteria(EnvironmentImpl.class).add(Restrictions.eq("name", name)).setMaxResults(1)
                .uniqueResult();
    }

    @NotNull
    @Override
    public ResultsIterator<EnvironmentTier> findEnvironmentTiers(@NotNull Context<?> context, @NotNull Environment environment) {
        // A forward-only scroll streams the tiers in name order rather than loading them all at
        // once.
        return new ScrollableResultsIterator<>(m_dao.criteria(EnvironmentTierImpl.class)
                .add(Restrictions.eq("environment", environment)).addOrder(Order.asc("name"))
                .scroll(ScrollMode.FORWARD_ONLY));
    }

    @Override
    public void rename(@NotNull Context<?> context, @NotNull Environment environment, @NotNull String newName) {
        // The name changes only after the check returns.
        m_entityLocator.checkNewName(context, environment, newName);
        ((EnvironmentImpl) environment).setName(newName);
    }

    @Override
    public void delete(@NotNull Environment environment) {
        // The environment is taken out of its template's live list before the delete, so the
        // template keeps no reference to a deleted environment.
        if (environment.getEnvironmentTemplate() != null) {
            environment.getEnvironmentTemplate().getLiveEnvironments().remove(environment);
        }
        m_dao.delete(environment);
    }

    @Override
    public void createUsingEnvironmentTemplate(@NotNull OperationContext<?, ?> context, @NotNull Project project,
                                               @NotNull EnvironmentTemplate template, @NotNull String name,
                                               @NotNull ProcedureDescriptorContainer container,
                                               @Nullable Map<String, String> tierResourceCounts,
                                               @Nullable Boolean keepOnError) throws InterruptedException {
        // The given counts are checked against the template before anything is stored.
        // resourceCount then parses them again for each tier.
        if (tierResourceCounts != null) {
            m_environmentTemplateFactory.checkTemplateTierResourceCount(template, tierResourceCounts);
        }
        // A null application means no tier map is made; the tiers come from the template below.
        Environment environment = create(project, name, null);
        environment.setEnvironmentTemplate(template);
        // The reverse link that delete removes again.
        template.getLiveEnvironments().add(environment);
        for (EnvironmentTemplateTier templateTier : template.getEnvironmentTemplateTiers().values()) {
            EnvironmentTier tier = m_environmentTierFactory.create(environment, templateTier.getName());
            for (Resource resource : templateTier.getResources().values()) {
                // Clone names join environment, tier and resource with hyphens and then normalize
                // them: environment "QA 1", tier "web" and resource "host+a" give
                // "QA_1-web-host_a". A clone whose name is already taken aborts the whole call.
                tier.addResource(cloneResource(resource, normalize(name + "-" + tier.getName() + "-" + resource.getName())));
            }
            for (EnvTemplTierResourceTemplMapping mapping : templateTier.getResourceTemplateMappings()) {
                // One count per tier, applied to every resource template mapping of that tier. It
                // falls back to the mapping's own count, then to 0.
                int count = resourceCount(tierResourceCounts, templateTier.getName(), mapping.getResourceCount());
                // Each pool's setup container becomes one component of the caller's container, in
                // tier and mapping order.
                container.addProcedureDescriptorComponent(provisionPool(context, environment, tier,
                        ((EnvTemplTierResourceTemplMappingImpl) mapping).getResourceTemplate(), count));
            }
        }
        // The teardown handler is added only when at least one pool is provisioned, so a template
        // without resource templates gets no error step. The step is named "TearDown <environment
        // name>".
        if (!container.getProcedureDescriptorComponents().isEmpty()) {
            container.addErrorHandlerProcedureDescriptorComponent(m_procedureDescriptorContainerFactory
                    .createErrorHandlingContainer(m_procedureDescriptorFactory.createCommandProcedureDescriptor(
                            "TearDown " + name, new CleanupCommandBuilder().buildCommand(environment, keepOnError))));
        }
        // Raised once per environment, and only when everything above returned without an
        // exception.
        m_environmentTemplateFactory.increaseUsageCount(template);
    }

    /**
     * A new resource like the given one, made as createResource makes resources, the check of
     * the licence for its host among it.
     *
     * @throws EcException DuplicateResourceName when there is a resource of the name, or the
     *                     error of createResource
     */
    @NotNull
    private Resource cloneResource(@NotNull Resource resource, @NotNull String name) throws InterruptedException {
        // The name is checked up front so that an existing resource gives DuplicateResourceName
        // rather than an error from createResource.
        if (m_resourceFactory.findByName(name) != null) {
            throw EcException.code(ErrorCodes.DuplicateResourceName).message("Resource '%s' already exists", name).build();
        }
        // Host type is passed by its enum name and zone by its name, each null when the source
        // resource has none.
        m_contextFactory.createPrivilegedContext(m_createResourceOperation, null, null)
                .addArgument(ArgumentName.resourceName, name)
                .addArgument(ArgumentName.hostName, resource.getHostName())
                .addArgument(ArgumentName.port, resource.getPort())
                .addArgument(ArgumentName.hostType, resource.getHostType() == null ? null : resource.getHostType().name())
                .addArgument(ArgumentName.zoneName, resource.getZone() == null ? null : resource.getZone().getName())
                .addArgument(ArgumentName.workspaceName, resource.getWorkspaceName())
                .performAndThrow();
        // The new resource is fetched back by name, because this call keeps no result from the
        // operation.
        Resource clone = m_resourceFactory.findByName(name);
        // The assert runs only when assertions are enabled, so a missing clone would otherwise
        // surface at setShell.
        assert clone != null;
        // Shell is not among the operation's arguments, so it is copied onto the clone afterwards.
        clone.setShell(resource.getShell());
        return clone;
    }

    /**
     * The count of resources to make for the tier: the one given for it, else the template's.
     *
     * @return 0 for none given
     * @throws EcException InvalidTierResourceCount when the one given is not a number of at least 1
     */
    private static int resourceCount(@Nullable Map<String, String> counts, @NotNull String tierName,
                                     @Nullable Integer templateCount) {
        // Looked up by tier name, so with counts {"web": "3"} tier web gets 3, and a tier not in
        // the map falls back to the template.
        String given = counts == null ? null : counts.get(tierName);
        if (given == null) {
            return templateCount == null ? 0 : templateCount;
        }
        try {
            int count = Integer.parseInt(given);
            // Zero and negative numbers fall through to the exception, as do strings such as "x"
            // or values beyond Integer.MAX_VALUE, which parseInt rejects.
            if (count >= 1) {
                return count;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        // Both bad paths end here, with a message that states the upper bound as 2147483647.
        throw EcException.code(ErrorCodes.InvalidTierResourceCount)
                .message("Resource count must be between 1 and %s.", Integer.MAX_VALUE).build();
    }

    /**
     * Makes the tier's pool of the template and the steps that provision it, with its
     * configuration after, when the template has one.
     */
    @NotNull
    private ProcedureDescriptorContainer provisionPool(@NotNull Context<?> context, @NotNull Environment environment,
                                                       @NotNull EnvironmentTier tier, @NotNull ResourceTemplate template,
                                                       int count) {
        Procedure provisionProcedure = m_resourceTemplateFactory.getCloudProviderProcedure(template);
        // The parameter map is changed below, first with the pool name and then with the count, so
        // it must be mutable.
        Map<String, String> parameters = m_resourceTemplateFactory.getProvisionActualParameters(template);
        // This is the name of the provisioning parameter that carries the pool name, looked up for
        // the template's project.
        String poolParameter = m_resourceTemplateFactory.getProjectParam(context, template,
                ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
                ResourceTemplateProperties.cloudProvisionOperation.getValue(),
                ResourceTemplateProperties.resourcePoolParam.getValue());
        // Environment "QA", tier "web" and a template value "big pool" give "QA-web_big pool",
        // which normalizes to "QA-web_big_pool". Without a value it is just "QA-web".
        String poolName = environment.getName() + "-" + tier.getName();
        if (StringUtil.isNotEmpty(parameters.get(poolParameter))) {
            poolName += "_" + parameters.get(poolParameter);
        }
        poolName = normalize(poolName);
        // The check runs on the normalized name, the same one the pool is created and provisioned
        // with.
        if (m_resourcePoolFactory.findByName(poolName) != null) {
            throw EcException.code(ErrorCodes.DuplicateResourcePoolName).message("ResourcePool '%s' already exists", poolName)
                    .build();
        }
        // The template's pool parameter is overwritten, so provisioning fills the pool that is
        // created here.
        parameters.put(poolParameter, poolName);
        // A count of 0 leaves the template's own count parameter untouched.
        if (count > 0) {
            parameters.put(m_resourceTemplateFactory.getProjectParam(context, template,
                    ResourceTemplateProperties.CLOUD_PROVISIONING_PLUGIN.getValue(),
                    ResourceTemplateProperties.cloudProvisionOperation.getValue(),
                    ResourceTemplateProperties.countParam.getValue()), Integer.toString(count));
        }
        ResourcePool pool = m_resourcePoolFactory.create(poolName);
        pool.setResourceTemplate(template);
        pool.setOrigin(ENVIRONMENT_TEMPLATE_ORIGIN);
        // The teardown property is set on the pool before it joins the tier.
        m_resourceTemplateFactory.createTearDownPropertyOnResourcePool(context, pool);
        tier.addResourcePool(pool);
        ProcedureDescriptorContainer steps = m_procedureDescriptorContainerFactory.create(
                String.format("Setup %s : %s", environment.getName(), tier.getName()));
        // The provision step goes in first, so the configuration step added after it comes second
        // in the container.
        steps.addProcedureDescriptor(m_procedureDescriptorFactory.createProvisionProcedureDescriptor(pool,
                provisionProcedure, parameters, tier), template);
        Procedure configurationProcedure = m_resourceTemplateFactory.getCfgMgrProcedure(template);
        if (configurationProcedure != null) {
            steps.addProcedureDescriptor(m_procedureDescriptorFactory.createConfigProcedureDescriptor(pool,
                    configurationProcedure, m_resourceTemplateFactory.getCfgMgrActualParameters(template, poolName), tier),
                    template);
        }
        // Raised once for each pool provisioned from the template.
        m_resourceTemplateFactory.increaseUsageCount(template);
        return steps;
    }

    @NotNull
    private static String normalize(@NotNull String name) {
        // Each run of whitespace becomes one underscore and each plus sign becomes its own: "a
        // ++b" gives "a___b".
        return WHITESPACE_PLUS_SIGN.matcher(name).replaceAll("_");
    }

    @NotNull
    @Override
    public Collection<EnvironmentApplication> findEnvironmentApplications(@NotNull Environment environment) {
        // Each history item from the lookup is wrapped in an EnvironmentApplication, in the order
        // the history factory returns them.
        return m_deploymentHistoryItemFactory.findByKeys(environment, null, null, null, true).stream()
                .map(EnvironmentApplication::new).collect(Collectors.toList());
    }

    @NotNull
    @Override
    public Collection<EnvironmentInventory> findEnvironmentInventory(@NotNull Environment environment,
                                                                     @NotNull String applicationName) {
        return m_environmentInventoryItemFactory.findInventory(environment, applicationName);
    }

    @NotNull
    @Override
    public ResultsIterator<EnvironmentInventoryItem> findEnvironmentInventoryItems(@NotNull Context<?> context,
                                                                                   @NotNull Environment environment) {
        return m_environmentInventoryItemFactory.findByEnvironment(environment);
    }

    /**
     * Makes the command that cleans up after an environment's provisioning failed.
     */
    public static class CleanupCommandBuilder {
        /**
         * @param keepOnError whether to keep the environment, disabled, rather than tear it down
         */
        @NotNull
        public String buildCommand(@NotNull Environment environment, @Nullable Boolean keepOnError) {
            // Both names are quoted by StringUtil.quote before they go into the ectool command
            // line.
            String project = StringUtil.quote(environment.getProject().getName());
            String name = StringUtil.quote(environment.getName());
            // Only Boolean.TRUE keeps the environment; null and FALSE both tear it down.
            return Boolean.TRUE.equals(keepOnError)
                    ? String.format("ectool modifyEnvironment %s %s --environmentEnabled 0", project, name)
                    : String.format("ectool tearDown --projectName %s --environmentName %s", project, name);
        }
    }
}
