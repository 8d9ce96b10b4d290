/*
 * Declares the Spring beans of the server. Most are built with no-argument constructors; the rest
 * get their collaborators or settings as parameters, and beans with Lazywired fields have them
 * filled through the lazy wiring this class enables. Settings are read from the Spring
 * Environment, with the defaults written inline. Order between beans comes from constructor
 * parameters and from DependsOn. The session factory is made before the directory manager, the
 * zone factory and Quartz; the system object factory is made before the local directory and the
 * settings manager. Several beans run an init method once built, and the four execute queues and
 * Quartz shut down through destroy methods when the context closes.
 */
package com.ralvibex.commander.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvibex.acl.AclManager;
import com.ralvibex.clone.Cloner;
import com.ralvibex.commander.BootstrapCommanderServer;
import com.ralvibex.commander.EmailHelper;
import com.ralvibex.commander.EmailHelperImpl;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.agent.RouteManager;
import com.ralvibex.commander.api.ActualParameterMapRuleSet;
import com.ralvibex.commander.api.ApplicationProcessVersionMapRuleSet;
import com.ralvibex.commander.api.CfgMgrParameterMapRuleSet;
import com.ralvibex.commander.api.CloneHelperImpl;
import com.ralvibex.commander.api.CloudParameterMapRuleSet;
import com.ralvibex.commander.api.ComponentProcessVersionMapRuleSet;
import com.ralvibex.commander.api.ComponentVersionMapRuleSet;
import com.ralvibex.commander.api.ConfigurationParameterMapRuleSet;
import com.ralvibex.commander.api.FindSessionOperation;
import com.ralvibex.commander.api.FullImportOperation;
import com.ralvibex.commander.api.HookParameterMapRuleSet;
import com.ralvibex.commander.api.MailPartRuleSet;
import com.ralvibex.commander.api.PartialImportOperation;
import com.ralvibex.commander.api.PingAgentOperation;
import com.ralvibex.commander.api.PluginParameterMapRuleSet;
import com.ralvibex.commander.api.RefreshSchedulesOperation;
import com.ralvibex.commander.api.RuntimeCredentialRuleSet;
import com.ralvibex.commander.api.SelectRuleSet;
import com.ralvibex.commander.api.SingleTransactionOperation;
import com.ralvibex.commander.api.TierMappingRuleSet;
import com.ralvibex.commander.api.TierResourceCountMapRuleSet;
import com.ralvibex.commander.broker.ActiveMQManager;
import com.ralvibex.commander.dao.ActualParameterFactory;
import com.ralvibex.commander.dao.AgentFactory;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.ApplicationTierFactory;
import com.ralvibex.commander.dao.ArtifactFactory;
import com.ralvibex.commander.dao.ArtifactVersionFactory;
import com.ralvibex.commander.dao.ArtifactVersionUsageFactory;
import com.ralvibex.commander.dao.CloneHelper;
import com.ralvibex.commander.dao.ComponentFactory;
import com.ralvibex.commander.dao.CredentialFactory;
import com.ralvibex.commander.dao.DeployerApplicationFactory;
import com.ralvibex.commander.dao.DeployerConfigurationFactory;
import com.ralvibex.commander.dao.DeployerFactory;
import com.ralvibex.commander.dao.DeploymentHistoryItemFactory;
import com.ralvibex.commander.dao.DirectoryProviderFactory;
import com.ralvibex.commander.dao.EmailConfigFactory;
import com.ralvibex.commander.dao.EntityRevisionFactory;
import com.ralvibex.commander.dao.EnvTemplTierResourceTemplMappingFactory;
import com.ralvibex.commander.dao.EnvironmentFactory;
import com.ralvibex.commander.dao.EnvironmentFactoryImpl;
import com.ralvibex.commander.dao.EnvironmentInventoryItemFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierMapFactory;
import com.ralvibex.commander.dao.EnvironmentTemplateTierMappingFactory;
import com.ralvibex.commander.dao.EnvironmentTierFactory;
import com.ralvibex.commander.dao.ErrorWriter;
import com.ralvibex.commander.dao.FlowFactory;
import com.ralvibex.commander.dao.FlowRuntimeFactory;
import com.ralvibex.commander.dao.FlowRuntimeStateFactoryImpl;
import com.ralvibex.commander.dao.FlowStateFactory;
import com.ralvibex.commander.dao.FlowStateTierMapFactory;
import com.ralvibex.commander.dao.FlowTransitionFactory;
import com.ralvibex.commander.dao.FormalParameterFactory;
import com.ralvibex.commander.dao.GateFactory;
import com.ralvibex.commander.dao.GatewayFactory;
import com.ralvibex.commander.dao.HookFactory;
import com.ralvibex.commander.dao.JobFactory;
import com.ralvibex.commander.dao.JobStateMachineFactory;
import com.ralvibex.commander.dao.JobStepFactory;
import com.ralvibex.commander.dao.LogEntryFactory;
import com.ralvibex.commander.dao.NoteFactory;
import com.ralvibex.commander.dao.PipelineFactory;
import com.ralvibex.commander.dao.PipelineRuntimeDetailFactory;
import com.ralvibex.commander.dao.PluginFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorContainerFactory;
import com.ralvibex.commander.dao.ProcedureDescriptorFactory;
import com.ralvibex.commander.dao.ProcedureFactory;
import com.ralvibex.commander.dao.ProcedureStepFactory;
import com.ralvibex.commander.dao.ProcessDependencyFactory;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.commander.dao.ProcessStepFactory;
import com.ralvibex.commander.dao.ProjectFactoryImpl;
import com.ralvibex.commander.dao.ReleaseFactory;
import com.ralvibex.commander.dao.RepositoryFactory;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ResourcePoolFactory;
import com.ralvibex.commander.dao.ResourceTemplateFactory;
import com.ralvibex.commander.dao.ResourceUsageFactory;
import com.ralvibex.commander.dao.ScheduleFactory;
import com.ralvibex.commander.dao.SetupScriptFactory;
import com.ralvibex.commander.dao.SnapshotFactory;
import com.ralvibex.commander.dao.StageFactory;
import com.ralvibex.commander.dao.StateDefinitionFactory;
import com.ralvibex.commander.dao.StateFactory;
import com.ralvibex.commander.dao.TaskFactory;
import com.ralvibex.commander.dao.TierMapFactory;
import com.ralvibex.commander.dao.TierMappingFactory;
import com.ralvibex.commander.dao.TransitionDefinitionFactory;
import com.ralvibex.commander.dao.TransitionFactory;
import com.ralvibex.commander.dao.WorkflowDefinitionFactory;
import com.ralvibex.commander.dao.WorkflowFactory;
import com.ralvibex.commander.dao.WorkflowFactoryImpl;
import com.ralvibex.commander.dao.WorkspaceFactoryImpl;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.commander.license.CommanderLicenseManager;
import com.ralvibex.commander.license.LicenseAspect;
import com.ralvibex.commander.license.UserLicenseManager;
import com.ralvibex.commander.quartz.QuartzService;
import com.ralvibex.commander.quartz.TriggerScheduleOperation;
import com.ralvibex.commander.statemachine.AbortStepOperation;
import com.ralvibex.commander.statemachine.StartStateMachineOperation;
import com.ralvibex.commander.statemachine.StepEventOperation;
import com.ralvibex.commander.statemachine.StepScheduler;
import com.ralvibex.commander.workflow.StartWorkflowOperation;
import com.ralvibex.core.EntityLockManager;
import com.ralvibex.crypto.PasswordCrypter;
import com.ralvibex.dao.AuditHelper;
import com.ralvibex.dao.AuthenticationFactory;
import com.ralvibex.dao.ChangeHistoryRevisionFactory;
import com.ralvibex.dao.ChangeTrackingHelperImpl;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DatabaseConfigurationValidator;
import com.ralvibex.dao.DslEvaluator;
import com.ralvibex.dao.DslGrammarGenerator;
import com.ralvibex.dao.EntityChangeFactory;
import com.ralvibex.dao.EntityFactory;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.dao.GroupFactory;
import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.dao.PropertyAccessor;
import com.ralvibex.dao.PropertyFactory;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.dao.PropertyTracker;
import com.ralvibex.dao.ServerFactory;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.dao.StringExpander;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.dao.TrackableHelper;
import com.ralvibex.dao.TransactionRetryAspect;
import com.ralvibex.dao.TypeManager;
import com.ralvibex.dao.UserFactory;
import com.ralvibex.database.DataSourceManager;
import com.ralvibex.database.DatabaseConfiguration;
import com.ralvibex.domain.ChangeTrackingHelper;
import com.ralvibex.domain.DatabaseProperties;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityDiffProvider;
import com.ralvibex.domain.LicenseUsage;
import com.ralvibex.domain.ServerInfo;
import com.ralvibex.domain.ServerVersion;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.ExportHelperImpl;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.MaskingJsonFactory;
import com.ralvibex.license.LicenseManager;
import com.ralvibex.lock.NamedLockFactory;
import com.ralvibex.log.LogFactory;
import com.ralvibex.log.LogLevel;
import com.ralvibex.message.MessageFactory;
import com.ralvibex.message.MessageService;
import com.ralvibex.nio.SocketManager;
import com.ralvibex.notifier.EmailNotificationSender;
import com.ralvibex.notifier.EmailNotifierFactory;
import com.ralvibex.operation.ContextFactoryImpl;
import com.ralvibex.operation.MessageSubmitter;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationLockAspect;
import com.ralvibex.operation.OperationPermissionAspect;
import com.ralvibex.property.PathParseResultSupplier;
import com.ralvibex.query.SearchRuleSet;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.security.CertificateManager;
import com.ralvibex.security.DirectoryManager;
import com.ralvibex.security.dao.LocalDirectoryServer;
import com.ralvibex.service.Service;
import com.ralvibex.service.ServiceManager;
import com.ralvibex.setting.SettingsManager;
import com.ralvibex.statemachine.SMEventBroadcaster;
import com.ralvibex.subscriptions.EventSubscriptionFactory;
import com.ralvibex.transaction.TransactionAspect;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.BeanSupplier;
import com.ralvibex.util.CloseIteratorsAspect;
import com.ralvibex.util.EnableLazywired;
import com.ralvibex.util.KeystoreManager;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.Triggerable;

import java.io.IOException;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.persistence.metamodel.EntityType;
import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.hibernate.envers.strategy.internal.ValidityAuditStrategy;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The beans the operations stand on: persistence, transactions, the operation lifecycle and its
 * checks, rendering and the work queues, and the directories, sessions and secrets users work
 * with. The database is the setting "database.url" (an in-memory H2 database by default); the
 * folder of the server's own files, such as its key for stored passwords, is "data.dir" ("data"
 * by default).
 */
@Configuration
@EnableLazywired
public class FrameworkConfiguration {
    /**
     * The pool of connections to the database of the database properties: at most
     * "database.connectionPoolSize" connections (50 by default), with "database.threadPoolSize"
     * worker threads (4 by default) for the checks of database configurations.
     */
    @Bean
    public DataSourceManager dataSourceManager(Environment environment, DatabaseProperties databaseProperties) {
        // The driver, URL and credentials are read once, when this bean is made, and passed on as
        // values. A null user name reaches the pool as an empty string. Example: with neither pool
        // setting present, the pool gets 50 connections and 4 threads.
        return new DataSourceManager(databaseProperties.getDriver(), databaseProperties.getUrl(),
                StringUtil.nullToEmpty(databaseProperties.getUserName()), databaseProperties.getPlaintextPassword(),
                environment.getProperty("database.connectionPoolSize", Integer.class, 50),
                environment.getProperty("database.threadPoolSize", Integer.class, 4));
    }

    @Bean
    public DataSource dataSource(DataSourceManager dataSourceManager) {
        // Exposes the manager's pool as the DataSource that the session factory is built on.
        return dataSourceManager.getDataSource();
    }

    /**
     * The session factory of every mapped class under com.ralvibex, each registered with the entity
     * type its static TYPE field names. The audited classes keep their history in tables named
     * after theirs with "_aud", whose rows are valid from revision "rev" to revision "revend"; the
     * change tracking helper registers the recording.
     */
    @Bean
    public SessionFactory sessionFactory(DataSource dataSource, Environment environment, DatabaseProperties databaseProperties)
            throws ReflectiveOperationException {
        // The operations use Hibernate's Criteria API, which warns of its deprecation on every use.
        LogFactory.getLog("org.hibernate.orm.deprecation").setLevel(LogLevel.ERROR);
        Properties properties = new Properties();
        // With update, Hibernate creates or alters tables to match the mappings at each start and
        // does not drop any.
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        // Lets updates run outside an active transaction instead of failing.
        properties.setProperty("hibernate.allow_update_outside_transaction", "true");
        // The setting database.dialect, when present, overrides the dialect that the database
        // properties give.
        properties.setProperty("hibernate.dialect", environment.getProperty("database.dialect", databaseProperties.getDialect()));
        // Without this, Envers would register its own listeners while the factory is built;
        // turning it off leaves only the registration done elsewhere in effect.
        properties.setProperty("hibernate.envers.autoRegisterListeners", "false");
        properties.setProperty("org.hibernate.envers.audit_strategy", ValidityAuditStrategy.class.getName());
        properties.setProperty("org.hibernate.envers.audit_strategy_validity_end_rev_field_name", "revend");
        // Names the column that holds each audit row's kind of change: add, modify or delete.
        properties.setProperty("org.hibernate.envers.revision_type_field_name", "revtype");
        // Lets the validity strategy handle an id that is used again after the entity that had it
        // was deleted.
        properties.setProperty("org.hibernate.envers.allow_identifier_reuse", "true");
        // scanPackages picks up every annotated entity class under com.ralvibex, so a new entity
        // needs no registration in this method.
        SessionFactory sessionFactory = new LocalSessionFactoryBuilder(dataSource)
                .scanPackages("com.ralvibex")
                .addProperties(properties)
                .buildSessionFactory();
        // In class name order, so that a type's first class is the same at every start: for
        // properties the mapped base class.
        for (EntityType<?> entityType : sessionFactory.getMetamodel().getEntities().stream()
                .sorted(Comparator.comparing((EntityType<?> type) -> type.getJavaType().getName())).collect(Collectors.toList())) {
            // Only Entity subclasses are registered. Each must have a public static TYPE field
            // that holds a Type. Otherwise getField, get or the cast throws, and the session
            // factory bean is not created.
            Class<?> mapped = entityType.getJavaType();
            if (Entity.class.isAssignableFrom(mapped)) {
                Object type = mapped.getField("TYPE").get(null);
                ((Type) type).addImplementationClass(mapped.asSubclass(Entity.class));
            }
        }
        return sessionFactory;
    }

    @Bean
    public PlatformTransactionManager transactionManager(SessionFactory sessionFactory) {
        // The transaction aspect and the transaction helper both take this manager, so declarative
        // and hand-run transactions go through one session factory.
        return new HibernateTransactionManager(sessionFactory);
    }

    @Bean
    public Dao dao(SessionFactory sessionFactory) {
        // The Dao is handed the same session factory, which it gets directly as a constructor
        // argument.
        return new Dao(sessionFactory);
    }

    @Bean
    public TypeManager typeManager(Dao dao, List<EntityFactory<?>> factories) {
        // Spring injects every EntityFactory bean in the context as this list, so each such
        // factory is given to the type manager without being named here.
        return new TypeManager(dao, factories);
    }

    @Bean
    public EntityLocator entityLocator() {
        // The locator that operations use to load the entity their arguments name, such as the
        // project the modify project operations require.
        return new EntityLocator();
    }

    /**
     * createSystemObjects runs once the bean is built; the local directory and the settings
     * manager depend on this bean, so they start after it.
     */
    @Bean(initMethod = "createSystemObjects")
    public SystemObjectFactory systemObjectFactory() {
        return new SystemObjectFactory();
    }

    @Bean
    public AclManager aclManager() {
        return new AclManager();
    }

    @Bean
    public PasswordCrypter passwordCrypter(Environment environment) throws IOException {
        // A relative data.dir, such as the default data, resolves against the working directory;
        // the keystore manager reads the same setting, so both use one folder.
        return new PasswordCrypter(Paths.get(environment.getProperty("data.dir", "data")));
    }

    /**
     * Sessions unused for "session.timeout" minutes (a day by default) expire.
     */
    @Bean
    public SessionManager sessionManager(Environment environment) {
        // The timeout is read as a Long number of minutes. Example: session.timeout 60 makes
        // sessions expire after an hour without use.
        return new SessionManager(environment.getProperty("session.timeout", Long.class, 1440L));
    }

    @Bean
    public AuthenticationFactory authenticationFactory() {
        return new AuthenticationFactory();
    }

    @Bean
    public FindSessionOperation findSessionOperation() {
        return new FindSessionOperation();
    }

    /**
     * Runs the requests of a batch in the mode "single", in one transaction.
     */
    @Bean
    public Operation<?, ?> singleTransactionOperation() {
        return new SingleTransactionOperation();
    }

    @Bean
    public UserFactory userFactory() {
        return new UserFactory();
    }

    @Bean
    public GroupFactory groupFactory() {
        return new GroupFactory();
    }

    @Bean
    public CredentialFactory credentialFactory() {
        return new CredentialFactory();
    }

    @Bean
    public DirectoryProviderFactory directoryProviderFactory() {
        return new DirectoryProviderFactory();
    }

    /**
     * The local directory; at the first start it makes the administrator with the password of the
     * setting "admin.password".
     */
    @Bean(initMethod = "createAdministrator")
    @DependsOn("systemObjectFactory")
    public LocalDirectoryServer localDirectoryServer(Environment environment) {
        // When admin.password is unset, getProperty returns null, and that null is what the
        // directory receives.
        return new LocalDirectoryServer(environment.getProperty("admin.password"));
    }

    /**
     * DependsOn makes the session factory exist before start runs, even though no parameter links
     * the two beans.
     */
    @Bean(initMethod = "start")
    @DependsOn("sessionFactory")
    public DirectoryManager directoryManager() {
        return new DirectoryManager();
    }

    @Bean
    public Triggerable clearDirectoryProviderCacheTrigger(DirectoryManager directoryManager) {
        // A Triggerable whose each trigger clears the directory manager's cache, so a caller can
        // clear it through the Triggerable type alone.
        return directoryManager::clearCache;
    }

    @Bean
    public TransactionAspect transactionAspect(PlatformTransactionManager transactionManager) {
        return new TransactionAspect(transactionManager);
    }

    @Bean
    public TransactionHelper transactionHelper(PlatformTransactionManager transactionManager, SessionFactory sessionFactory) {
        // Besides the manager, it takes the session factory; operations such as the partial import
        // begin, commit and close their transactions by hand through it.
        return new TransactionHelper(transactionManager, sessionFactory);
    }

    @Bean
    public TransactionState transactionState() {
        return new TransactionState();
    }

    @Bean
    public TransactionRetryAspect transactionRetryAspect() {
        return new TransactionRetryAspect();
    }

    /**
     * The context factory, with the digester rules that build the map arguments and the filters,
     * sort orders and selects of searches, by element.
     */
    @Bean
    public ContextFactoryImpl contextFactory(PasswordCrypter passwordCrypter) {
        // A single SearchRuleSet serves both filter and sort. Attachment and inline each get their
        // own MailPartRuleSet. The credential rules get the password crypter so that passwords are
        // encrypted as the arguments are parsed. Map.ofEntries throws on a duplicate element name,
        // so adding a name that is already present stops the context from starting.
        ContextFactoryImpl contextFactory = new ContextFactoryImpl();
        SearchRuleSet searchRuleSet = new SearchRuleSet();
        contextFactory.setRuleSets(Map.ofEntries(
                Map.entry("actualParameter", new ActualParameterMapRuleSet()),
                Map.entry("applicationProcessVersion", new ApplicationProcessVersionMapRuleSet()),
                Map.entry("attachment", new MailPartRuleSet()),
                Map.entry("cfgMgrParameter", new CfgMgrParameterMapRuleSet()),
                Map.entry("cloudProviderParameter", new CloudParameterMapRuleSet()),
                Map.entry("componentProcessVersion", new ComponentProcessVersionMapRuleSet()),
                Map.entry("componentVersion", new ComponentVersionMapRuleSet()),
                Map.entry("configurationParameter", new ConfigurationParameterMapRuleSet()),
                Map.entry("credential", new RuntimeCredentialRuleSet(passwordCrypter)),
                Map.entry("filter", searchRuleSet),
                Map.entry("hookParameter", new HookParameterMapRuleSet()),
                Map.entry("inline", new MailPartRuleSet()),
                Map.entry("pluginParameter", new PluginParameterMapRuleSet()),
                Map.entry("select", new SelectRuleSet()),
                Map.entry("sort", searchRuleSet),
                Map.entry("tierMapping", new TierMappingRuleSet()),
                Map.entry("tierResourceCount", new TierResourceCountMapRuleSet())));
        return contextFactory;
    }

    @Bean
    public OperationPermissionAspect permissionAspect() {
        return new OperationPermissionAspect();
    }

    @Bean
    public OperationLockAspect operationLockAspect() {
        return new OperationLockAspect();
    }

    @Bean
    public NamedLockFactory namedLockFactory() {
        return new NamedLockFactory();
    }

    @Bean
    public EntityLockManager entityLockManager() {
        // The one entity lock manager, shared with the message submitter below.
        return new EntityLockManager();
    }

    @Bean
    public MessageSubmitter messageSubmitter(ExecuteQueue stateMachineQueue, EntityLockManager entityLockManager) {
        // The parameter name stateMachineQueue selects that bean among the four ExecuteQueue
        // beans; renaming the parameter would break the match.
        return new MessageSubmitter(stateMachineQueue, entityLockManager);
    }

    @Bean
    public InfosetStreamer infosetStreamer() {
        return new InfosetStreamer();
    }

    @Bean
    public ExportHelper exportHelper() {
        // Declared as the interface with the implementation behind it, as are the clone, email,
        // change tracking, environment and workflow beans.
        return new ExportHelperImpl();
    }

    /**
     * Each queue reads its thread count from queue.<name>.threads, and shutdown runs when the
     * context closes. Example: with no settings, api gets 8 threads, dispatch 4, quartz 2 and
     * stateMachine 4.
     */
    @Bean(destroyMethod = "shutdown")
    public ExecuteQueue apiQueue(Environment environment) {
        return new ExecuteQueue("api", environment.getProperty("queue.api.threads", Integer.class, 8));
    }

    @Bean(destroyMethod = "shutdown")
    public ExecuteQueue dispatchQueue(Environment environment) {
        return new ExecuteQueue("dispatch", environment.getProperty("queue.dispatch.threads", Integer.class, 4));
    }

    @Bean(destroyMethod = "shutdown")
    public ExecuteQueue quartzQueue(Environment environment) {
        return new ExecuteQueue("quartz", environment.getProperty("queue.quartz.threads", Integer.class, 2));
    }

    @Bean(destroyMethod = "shutdown")
    public ExecuteQueue stateMachineQueue(Environment environment) {
        return new ExecuteQueue("stateMachine", environment.getProperty("queue.stateMachine.threads", Integer.class, 4));
    }

    // ~ Projects, procedures, parameters and properties -----------------------

    @Bean
    public ProjectFactoryImpl projectFactory() {
        return new ProjectFactoryImpl();
    }

    @Bean
    public ProcedureFactory procedureFactory() {
        return new ProcedureFactory();
    }

    @Bean
    public ProcedureStepFactory procedureStepFactory() {
        return new ProcedureStepFactory();
    }

    @Bean
    public FormalParameterFactory formalParameterFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        // Built with the Dao and system object factory beans directly, unlike most factories here.
        // The same pair goes to the property, property sheet, application, process, stage, gate
        // and email configuration factories.
        return new FormalParameterFactory(dao, systemObjectFactory);
    }

    @Bean
    public ActualParameterFactory actualParameterFactory() {
        return new ActualParameterFactory();
    }

    @Bean
    public JobStepFactory jobStepFactory() {
        return new JobStepFactory();
    }

    @Bean
    public PluginFactory pluginFactory() {
        return new PluginFactory();
    }

    @Bean
    public PropertyAccessor propertyAccessor() {
        return new PropertyAccessor();
    }

    @Bean
    public PropertyFactory propertyFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        return new PropertyFactory(dao, systemObjectFactory);
    }

    @Bean
    public PropertySheetFactory propertySheetFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        return new PropertySheetFactory(dao, systemObjectFactory);
    }

    @Bean
    public StringExpander stringExpander() {
        return new StringExpander();
    }

    @Bean
    public TrackableHelper trackableHelper() {
        return new TrackableHelper();
    }

    // ~ Applications, tiers, components, processes and snapshots ------------------

    @Bean
    public ApplicationFactory applicationFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        return new ApplicationFactory(dao, systemObjectFactory);
    }

    @Bean
    public ApplicationTierFactory applicationTierFactory() {
        return new ApplicationTierFactory();
    }

    @Bean
    public ComponentFactory componentFactory() {
        return new ComponentFactory();
    }

    @Bean
    public ProcessFactory processFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        return new ProcessFactory(dao, systemObjectFactory);
    }

    @Bean
    public ProcessStepFactory processStepFactory() {
        return new ProcessStepFactory();
    }

    @Bean
    public ProcessDependencyFactory processDependencyFactory() {
        return new ProcessDependencyFactory();
    }

    @Bean
    public SnapshotFactory snapshotFactory() {
        return new SnapshotFactory();
    }

    @Bean
    public EnvironmentInventoryItemFactory environmentInventoryItemFactory() {
        return new EnvironmentInventoryItemFactory();
    }

    @Bean
    public DeploymentHistoryItemFactory deploymentHistoryItemFactory() {
        return new DeploymentHistoryItemFactory();
    }

    @Bean
    public EntityRevisionFactory entityRevisionFactory() {
        return new EntityRevisionFactory();
    }

    @Bean
    public ChangeHistoryRevisionFactory changeHistoryRevisionFactory() {
        return new ChangeHistoryRevisionFactory();
    }

    @Bean
    public Cloner cloner() {
        return new Cloner();
    }

    // ~ Change tracking ----------------------------------------------------------

    @Bean
    public ChangeTrackingHelper changeTrackingHelper(SessionFactory sessionFactory) {
        // Gets the same session factory whose automatic Envers listener registration was turned
        // off above.
        return new ChangeTrackingHelperImpl(sessionFactory);
    }

    @Bean
    public EntityChangeFactory entityChangeFactory() {
        return new EntityChangeFactory();
    }

    @Bean
    public EntityDiffProvider entityDiffProvider() {
        return new EntityDiffProvider();
    }

    @Bean
    public DatabaseProperties databaseProperties() {
        // A single shared instance, read by the data source manager, by the session factory for
        // its dialect and by the validate database operation.
        return new DatabaseProperties();
    }

    /**
     * The settings, read from the server's properties; triggering it reads them again.
     */
    @Bean(name = {"settingsManager", "loadSettingsTrigger"}, initMethod = "load")
    @DependsOn("systemObjectFactory")
    public SettingsManager settingsManager() {
        return new SettingsManager();
    }

    @Bean
    public DatabaseConfiguration databaseConfiguration() {
        return new DatabaseConfiguration();
    }

    // ~ Server administration, status and the database configuration ------------

    @Bean
    public ServerStatusManager serverStatusManager() {
        // Holds the server state that the validate database operation checks for bootstrap.
        return new ServerStatusManager();
    }

    /**
     * Starts the server once its context is built, and stops it when the context closes.
     */
    @Bean
    public ServiceManager serviceManager() {
        return new ServiceManager();
    }

    @Bean
    public Service bootstrapCommanderServer() {
        // Registered as a Service; the validate database operation holds a Service field of this
        // name and starts it while the server is in bootstrap.
        return new BootstrapCommanderServer();
    }

    @Bean
    public DatabaseConfigurationValidator databaseConfigurationValidator() {
        return new DatabaseConfigurationValidator();
    }

    /**
     * The server's ports, those of the settings "COMMANDER_PORT" (8000 by default) and
     * "COMMANDER_HTTPS_PORT" (8443).
     */
    @Bean
    public ServerInfo serverInfo(Environment environment) {
        // The two defaults apply separately, so setting only one port leaves the other at its
        // default.
        return new ServerInfo(environment.getProperty("COMMANDER_PORT", Integer.class, 8000),
                environment.getProperty("COMMANDER_HTTPS_PORT", Integer.class, 8443));
    }

    @Bean
    public ServerVersion serverVersion() {
        return new ServerVersion();
    }

    @Bean
    public SetupScriptFactory setupScriptFactory() {
        return new SetupScriptFactory();
    }


    @Bean
    public MaskingJsonFactory jsonFactory() {
        return new MaskingJsonFactory();
    }

    @Bean
    public ObjectMapper objectMapper() {
        // A Jackson mapper with its default settings.
        return new ObjectMapper();
    }

    @Bean
    public CloseIteratorsAspect closeIteratorsAspect() {
        return new CloseIteratorsAspect();
    }

    @Bean
    public PathParseResultSupplier pathParseResultSupplier() {
        return new PathParseResultSupplier();
    }

    @Bean
    public DslEvaluator dslEvaluator() {
        return new DslEvaluator();
    }

    @Bean
    public DslGrammarGenerator dslGrammarGenerator() {
        return new DslGrammarGenerator();
    }

    // ~ Resources, pools, workspaces, zones, gateways and agents --------------

    @Bean
    public ResourceFactory resourceFactory() {
        return new ResourceFactory();
    }

    @Bean
    public ResourcePoolFactory resourcePoolFactory() {
        return new ResourcePoolFactory();
    }

    @Bean
    public WorkspaceFactoryImpl workspaceFactory() {
        return new WorkspaceFactoryImpl();
    }

    /**
     * The zones; the zone "default" is made at the first start.
     */
    @Bean(initMethod = "createDefaultZone")
    @DependsOn("sessionFactory")
    public ZoneFactory zoneFactory() {
        // DependsOn makes the session factory exist first, since createDefaultZone runs right
        // after construction.
        return new ZoneFactory();
    }

    @Bean
    public GatewayFactory gatewayFactory() {
        return new GatewayFactory();
    }

    // ~ Environments, environment templates, resource templates and provisioning ----

    @Bean
    public EnvironmentFactory environmentFactory() {
        return new EnvironmentFactoryImpl();
    }

    @Bean
    public EnvironmentTierFactory environmentTierFactory() {
        return new EnvironmentTierFactory();
    }

    @Bean
    public EnvironmentTemplateFactory environmentTemplateFactory() {
        return new EnvironmentTemplateFactory();
    }

    @Bean
    public EnvironmentTemplateTierFactory environmentTemplateTierFactory() {
        return new EnvironmentTemplateTierFactory();
    }

    @Bean
    public EnvTemplTierResourceTemplMappingFactory envTemplTierResourceTemplMappingFactory() {
        return new EnvTemplTierResourceTemplMappingFactory();
    }

    @Bean
    public ResourceTemplateFactory resourceTemplateFactory() {
        return new ResourceTemplateFactory();
    }

    @Bean
    public HookFactory hookFactory() {
        return new HookFactory();
    }

    @Bean
    public TierMapFactory tierMapFactory() {
        return new TierMapFactory();
    }

    @Bean
    public TierMappingFactory tierMappingFactory() {
        return new TierMappingFactory();
    }

    @Bean
    public EnvironmentTemplateTierMapFactory environmentTemplateTierMapFactory() {
        return new EnvironmentTemplateTierMapFactory();
    }

    @Bean
    public EnvironmentTemplateTierMappingFactory environmentTemplateTierMappingFactory() {
        return new EnvironmentTemplateTierMappingFactory();
    }

    @Bean
    public ProcedureDescriptorFactory procedureDescriptorFactory() {
        return new ProcedureDescriptorFactory();
    }

    @Bean
    public ProcedureDescriptorContainerFactory procedureDescriptorContainerFactory() {
        return new ProcedureDescriptorContainerFactory();
    }

    @Bean
    public AgentManager agentManager() {
        // The agent manager that the ping agent operation sends its pings through.
        return new AgentManager();
    }

    @Bean
    public ServerFactory serverFactory() {
        return new ServerFactory();
    }

    @Bean
    public RouteManager routeManager() {
        return new RouteManager();
    }

    @Bean
    public CommanderLicenseManager commanderLicenseManager() {
        return new CommanderLicenseManager();
    }

    @Bean
    public Triggerable clearHostCountsCacheTrigger(CommanderLicenseManager commanderLicenseManager) {
        // This trigger and the next both work on the same license manager, each clearing one of
        // its cached counts.
        return commanderLicenseManager::clearHostCounts;
    }

    @Bean
    public Triggerable clearApplicationCountCacheTrigger(CommanderLicenseManager commanderLicenseManager) {
        return commanderLicenseManager::clearApplicationCount;
    }

    /**
     * The server's certificate authority, made at the first start in the folder "data.dir".
     */
    @Bean
    public KeystoreManager keystoreManager(Environment environment) throws IOException, GeneralSecurityException {
        // IOException and GeneralSecurityException from making the authority stop the context from
        // starting.
        return new KeystoreManager(Paths.get(environment.getProperty("data.dir", "data")));
    }

    @Bean
    public CertificateManager certificateManager() {
        return new CertificateManager();
    }

    /**
     * The SSL of the connections to agents, which trusts the certificates the server's authority
     * signed.
     */
    @Bean
    public SocketManager socketManager(KeystoreManager keystoreManager) throws IOException, GeneralSecurityException {
        // An empty in-memory keystore of the platform's default type; load with a null stream and
        // null password initializes it empty instead of reading a file.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        // The keystore holds only the server's CA certificate, under the alias ca, so the trust
        // manager built from it accepts a peer only when the peer's chain leads to that authority.
        trusted.setCertificateEntry("ca", keystoreManager.getCACertificate());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave those to the installed providers'
        // defaults; only the trust side is set here.
        sslContext.init(null, trust.getTrustManagers(), null);
        // The CA certificate is read once, when this bean is made, and the finished context is all
        // the socket manager gets.
        return new SocketManager(sslContext);
    }

    // ~ Artifacts, artifact versions and repositories ---------------------------

    @Bean
    public ArtifactFactory artifactFactory() {
        return new ArtifactFactory();
    }

    @Bean
    public ArtifactVersionFactory artifactVersionFactory() {
        return new ArtifactVersionFactory();
    }

    /**
     * The records of the job steps' retrievals of artifact versions; also the retrieved artifacts'
     * factory.
     */
    @Bean
    public ArtifactVersionUsageFactory artifactVersionUsageFactory() {
        return new ArtifactVersionUsageFactory();
    }

    @Bean
    public RepositoryFactory repositoryFactory() {
        return new RepositoryFactory();
    }

    // ~ Jobs, their engine and the licence ---------------------------------------

    @Bean
    public JobFactory jobFactory() {
        return new JobFactory();
    }

    @Bean
    public JobStateMachineFactory jobStateMachineFactory() {
        return new JobStateMachineFactory();
    }

    @Bean
    public ErrorWriter errorWriter() {
        return new ErrorWriter();
    }

    @Bean
    public LogEntryFactory logEntryFactory() {
        return new LogEntryFactory();
    }

    /**
     * The broadcaster of state machine events, a new one for each change.
     */
    @Bean
    @Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public SMEventBroadcaster jobEventBroadcaster() {
        // Prototype scope: each request for this bean builds a new broadcaster instead of
        // returning a shared one.
        return new SMEventBroadcaster();
    }

    @Bean
    public BeanSupplier<SMEventBroadcaster> jobEventBroadcasterSupplier(ObjectProvider<SMEventBroadcaster> broadcasters) {
        // Each get on the supplier calls the provider again, so callers get a fresh prototype
        // broadcaster per call without touching the bean factory.
        return broadcasters::getObject;
    }

    @Bean
    public PropertyTracker propertyTracker() {
        return new PropertyTracker();
    }

    @Bean
    public StepScheduler stepScheduler() {
        return new StepScheduler();
    }

    @Bean
    public Operation<?, ?> startStateMachineOperation() {
        return new StartStateMachineOperation();
    }

    @Bean
    public Operation<?, ?> stepEventOperation() {
        return new StepEventOperation();
    }

    @Bean
    public Operation<?, ?> abortStepOperation() {
        return new AbortStepOperation();
    }

    // ~ Workflows -----------------------------------------------------------------

    @Bean
    public WorkflowDefinitionFactory workflowDefinitionFactory() {
        return new WorkflowDefinitionFactory();
    }

    @Bean
    public StateDefinitionFactory stateDefinitionFactory() {
        return new StateDefinitionFactory();
    }

    @Bean
    public TransitionDefinitionFactory transitionDefinitionFactory() {
        return new TransitionDefinitionFactory();
    }

    @Bean
    public WorkflowFactory workflowFactory() {
        return new WorkflowFactoryImpl();
    }

    @Bean
    public StateFactory stateFactory() {
        return new StateFactory();
    }

    @Bean
    public TransitionFactory transitionFactory() {
        return new TransitionFactory();
    }

    @Bean
    public Operation<?, ?> startWorkflowOperation() {
        return new StartWorkflowOperation();
    }

    @Bean
    public ResourceUsageFactory resourceUsageFactory() {
        return new ResourceUsageFactory();
    }

    // ~ Flows and their runs ------------------------------------------------------

    @Bean
    public FlowFactory flowFactory() {
        return new FlowFactory();
    }

    @Bean
    public FlowStateFactory flowStateFactory() {
        return new FlowStateFactory();
    }

    @Bean
    public FlowTransitionFactory flowTransitionFactory() {
        return new FlowTransitionFactory();
    }

    @Bean
    public FlowRuntimeFactory flowRuntimeFactory() {
        return new FlowRuntimeFactory();
    }

    @Bean
    public FlowRuntimeStateFactoryImpl flowRuntimeStateFactory() {
        return new FlowRuntimeStateFactoryImpl();
    }

    @Bean
    public FlowStateTierMapFactory flowStateTierMapFactory() {
        return new FlowStateTierMapFactory();
    }

    // ~ Pipelines, stages, gates and tasks --------------------------------------------

    @Bean
    public PipelineFactory pipelineFactory() {
        return new PipelineFactory();
    }

    @Bean
    public StageFactory stageFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        return new StageFactory(dao, systemObjectFactory);
    }

    @Bean
    public GateFactory gateFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        return new GateFactory(dao, systemObjectFactory);
    }

    @Bean
    public TaskFactory taskFactory() {
        return new TaskFactory();
    }

    @Bean
    public PipelineRuntimeDetailFactory pipelineRuntimeDetailFactory() {
        return new PipelineRuntimeDetailFactory();
    }

    // ~ Releases, their deployers and notes ---------------------------------------------

    @Bean
    public ReleaseFactory releaseFactory() {
        return new ReleaseFactory();
    }

    @Bean
    public DeployerFactory deployerFactory() {
        return new DeployerFactory();
    }

    @Bean
    public DeployerApplicationFactory deployerApplicationFactory() {
        return new DeployerApplicationFactory();
    }

    @Bean
    public DeployerConfigurationFactory deployerConfigurationFactory() {
        return new DeployerConfigurationFactory();
    }

    @Bean
    public NoteFactory noteFactory() {
        return new NoteFactory();
    }

    // ~ Schedules ---------------------------------------------------------------

    @Bean
    public ScheduleFactory scheduleFactory() {
        return new ScheduleFactory();
    }

    /**
     * Quartz, which fires the schedules; it starts with the triggers of the schedules stored.
     */
    @Bean(initMethod = "start", destroyMethod = "shutdown")
    @DependsOn("sessionFactory")
    public QuartzService quartzService() {
        // start runs after the session factory exists, and shutdown runs when the context closes.
        return new QuartzService();
    }

    @Bean
    public Operation<?, ?> triggerScheduleOperation() {
        return new TriggerScheduleOperation();
    }

    // ~ Export, import and background deletion ----------------------------------

    /**
     * Registers the references between the objects a copy or an import makes, and points them at
     * those objects once all are made.
     */
    @Bean
    public CloneHelper cloneHelper() {
        return new CloneHelperImpl();
    }

    @Bean
    public AuditHelper auditHelper() {
        return new AuditHelper();
    }

    @Bean
    public MessageFactory messageFactory() {
        return new MessageFactory();
    }

    @Bean(name = {"messageService", "messageTrigger"})
    public MessageService messageService() {
        // Both names reach the same instance, so a lookup of messageTrigger gets this service.
        return new MessageService();
    }

    @Bean
    public ActiveMQManager activeMQManager() {
        // No init or destroy method is set here, so creating this bean does not start the broker;
        // start and stop must be called on it.
        return new ActiveMQManager();
    }

    @Bean
    public Operation<?, ?> fullImportOperation() {
        return new FullImportOperation();
    }

    @Bean
    public Operation<?, ?> partialImportOperation() {
        // The partial import is a bean of its own, so its Lazywired helpers are filled from this
        // context, the transaction helper among them.
        return new PartialImportOperation();
    }

    @Bean
    public Operation<?, ?> pingAgentOperation() {
        // A bean of its own, so its Lazywired agent manager is filled from this context with the
        // manager declared above.
        return new PingAgentOperation();
    }

    /**
     * The background deleter that the operations marking objects for it trigger: the operation
     * "backgroundDeleteOperation" of the API's configuration.
     */
    @Bean
    public Triggerable backgroundDeleter(BeanFactory beans) {
        // The lookup happens at each trigger, not when this bean is made, so
        // backgroundDeleteOperation may come from another configuration. If that bean is missing
        // or is not a Triggerable, the failure comes at the trigger call.
        return () -> beans.getBean("backgroundDeleteOperation", Triggerable.class).trigger();
    }

    @Bean(name = {"refreshSchedulesOperation", "refreshSchedulesApiOperation"})
    public Operation<?, ?> refreshSchedulesOperation() {
        // Both names reach one instance.
        return new RefreshSchedulesOperation();
    }

    @Bean
    public LicenseFactory licenseFactory() {
        return new LicenseFactory();
    }

    @Bean
    public LicenseManager licenseManager() {
        return new LicenseManager();
    }

    @Bean
    public LicenseAspect licenseAspect() {
        return new LicenseAspect();
    }

    @Bean
    public EmailConfigFactory emailConfigFactory(Dao dao, SystemObjectFactory systemObjectFactory) {
        return new EmailConfigFactory(dao, systemObjectFactory);
    }

    @Bean
    public EmailHelper emailHelper() {
        return new EmailHelperImpl();
    }

    @Bean
    public EmailNotifierFactory emailNotifierFactory() {
        return new EmailNotifierFactory();
    }

    @Bean
    public EmailNotificationSender emailNotificationSender() {
        return new EmailNotificationSender();
    }

    @Bean
    public EventSubscriptionFactory eventSubscriptionFactory() {
        return new EventSubscriptionFactory();
    }

    @Bean
    public UserLicenseManager userLicenseManager() {
        return new UserLicenseManager();
    }

    @Bean
    public Triggerable clearLicenseCacheTrigger(UserLicenseManager userLicenseManager) {
        // A trigger that clears the user license manager's cache each time it fires.
        return userLicenseManager::clearCache;
    }

    @Bean
    public LicenseUsage licenseUsage() {
        return new LicenseUsage();
    }

    @Bean
    public AgentFactory agentFactory() {
        return new AgentFactory();
    }
}
