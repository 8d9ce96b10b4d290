/*
 * Tests the operation framework directly in a Spring context built from FrameworkConfiguration,
 * ApiHelpers and the local Operations configuration, with no HTTP fixture. Operations run through
 * createRequestContext(...).perform(), which returns an Outcome holding either a result or a
 * failure with an error code and a location. start gives user admin every privilege on the server
 * object, so admin requests pass access checks while bob, granted nothing here, is refused. The
 * tests cover argument conversion, validation codes, entity location, inheritance of access lists
 * and Lazywired injection.
 */
package com.ralvibex.operation;

import com.ralvibex.acl.AclManager;
import com.ralvibex.apidoc.ApiArgument;
import com.ralvibex.commander.Type;
import com.ralvibex.acl.Privileges;
import com.ralvibex.commander.api.SetLogLevelOperation;
import com.ralvibex.commander.config.FrameworkConfiguration;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.security.ApiHelpers;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.validation.OptionalName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.beanutils.ConversionException;
import org.dom4j.DocumentHelper;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OperationLifecycleTest {
    private static AnnotationConfigApplicationContext s_context;

    /**
     * Read through the object that createArguments builds: each getter maps to the argument named
     * after it (getNote reads note). Values are converted when the getter is called, not when the
     * object is built.
     */
    public interface LocateArguments extends Arguments {
        String getProjectName();

        String getProcedureName();

        String getSystemObjectName();

        /**
         * The tests expect Upper and " spaced" to be refused with InvalidName, and fine to be
         * accepted.
         */
        @OptionalName(pattern = "[a-z]*")
        String getNote();

        Boolean getFlag();

        Integer getCount();

        /**
         * For a value outside the enum, such as urgent, the tests expect the code
         * InvalidJobPriorityLike.
         */
        @JobPriorityLike.Optional
        JobPriorityLike getPriority();

        /**
         * Filled from repeated actualParameter elements, keyed by actualParameterName. Given a=1
         * then A=2, the tests expect {a=2}, so names that differ only in case collide and the
         * later value wins. An element with no name gives InvalidName.
         */
        @ApiArgument(alternatName = "actualParameter")
        Map<String, String> getActualParameters();
    }

    public enum JobPriorityLike {
        low, high;

        @Retention(RetentionPolicy.RUNTIME)
        public @interface Optional {
        }
    }

    /** Answers with the entity its arguments locate among its types. */
    public static class LocateOperation extends EntityCrudSupport<LocateArguments, Object> {
        /**
         * The types are the entity kinds the locator may resolve. With none, only argument
         * validation decides the outcome.
         */
        LocateOperation(EntityType... types) {
            super(LocateArguments.class, types);
        }

        @Override
        public void perform(@NotNull OperationContext<LocateArguments, Object> context) {
            // In READ mode the locator loads the entity and fails when it is missing. Other modes
            // answer with the specifier's text, such as project[Default]/procedure[Build].
            context.setOutcome(new SuccessWithResult<>(getMode() == CrudMode.READ
                    ? m_entityLocator.loadRequired(context) : String.valueOf(context.getEntitySpecifier())));
        }
    }

    /**
     * The tests expect m_quartzQueue to receive the quartzQueue bean, although apiQueue is another
     * bean, and m_state to receive the context's TransactionState.
     */
    public static class Wired {
        @Lazywired
        private ExecuteQueue m_quartzQueue;
        @Lazywired
        private TransactionState m_state;
    }

    @Configuration
    static class Operations {
        /**
         * Registered under two names; setLogLevel fetches it by the second. Its mode is set to
         * UPDATE before the context hands it out.
         */
        @Bean(name = {"setLogLevelOperation", "setLogLevelApiOperation"})
        public Operation<?, ?> setLogLevelOperation() {
            Operation<?, ?> operation = new SetLogLevelOperation();
            operation.setMode(CrudMode.UPDATE);
            return operation;
        }

        @Bean
        public Wired wired() {
            return new Wired();
        }
    }

    @BeforeAll
    static void start() {
        s_context = new AnnotationConfigApplicationContext(FrameworkConfiguration.class, ApiHelpers.class, Operations.class);
        // Runs in a transaction: it overwrites admin's entry on the server object with every
        // privilege allowed and none denied.
        new TransactionTemplate(s_context.getBean(PlatformTransactionManager.class)).executeWithoutResult(status ->
                s_context.getBean(AclManager.class).overwriteAclEntry(
                        s_context.getBean(SystemObjectFactory.class).findByType(SystemObjectFactory.SERVER),
                        PrincipalType.user, "admin", Privileges.ALL, Privileges.NONE));
    }

    @AfterAll
    static void stop() {
        s_context.close();
    }

    static Session session(@NotNull String userName, String... groups) {
        // Always authenticated and interactive. The groups come from the varargs and are sorted by
        // the TreeSet.
        return new Session() {
            public Authentication getPrimaryAuthentication() {
                return new Authentication() {
                    public String getUserName() { return userName; }
                    public boolean isAuthenticated() { return true; }
                    public SortedSet<String> getGroups() { return new TreeSet<>(List.of(groups)); }
                };
            }
            public String getSecretId() { return userName + "-secret"; }
            public SessionType getType() { return SessionType.interactive; }
        };
    }

    private static Outcome<?> setLogLevel(@NotNull String userName, String level) throws InterruptedException {
        HashValueMap values = new HashValueMap();
        values.add("logger", "com.ralvibex.test");
        // A null level leaves the argument out, for the missing-argument test.
        if (level != null) {
            values.add("level", level);
        }
        return s_context.getBean(ContextFactoryImpl.class).createRequestContext(
                (Operation<?, ?>) s_context.getBean("setLogLevelApiOperation"), values, session(userName),
                new ArrayList<>()).perform();
    }

    @Test
    void requiredArgumentMissingIsRefusedWithItsCode() throws InterruptedException {
        // A missing level is refused with InvalidName, and its location names the argument.
        EcException failure = setLogLevel("admin", null).getFailure();
        assertEquals("InvalidName", failure.getErrorCode().getCode());
        assertEquals("level", failure.getLocation());
    }

    @Test
    void userWithoutThePrivilegeIsDenied() throws InterruptedException {
        // bob has no grant and is refused with AccessDenied. admin passes through the entry
        // written in start.
        Outcome<?> denied = setLogLevel("bob", "debug");
        assertTrue(denied.isError());
        assertEquals("AccessDenied", denied.getFailure().getErrorCode().getCode());
        Outcome<?> allowed = setLogLevel("admin", "debug");
        assertFalse(allowed.isError(), () -> String.valueOf(allowed.getFailure()));
    }

    private static Outcome<?> run(@NotNull Operation<?, ?> operation, @NotNull Map<String, Object> arguments)
            throws InterruptedException {
        HashValueMap values = new HashValueMap();
        arguments.forEach(values::add);
        // An operation made with new is not a context bean, so it is autowired and initialized by
        // hand, as locateOperation, before it runs.
        s_context.getAutowireCapableBeanFactory().autowireBean(operation);
        s_context.getAutowireCapableBeanFactory().initializeBean(operation, "locateOperation");
        return s_context.getBean(ContextFactoryImpl.class).createRequestContext(operation, values, session("admin"),
                new ArrayList<>()).perform();
    }

    @Test
    void argumentsConvertWhenRead() throws Exception {
        // The values stay as given; the typed getters convert them when called. flag "1" reads as
        // TRUE, and count "twelve" throws ConversionException only when getCount is called.
        HashValueMap values = new HashValueMap();
        values.add("flag", "1");
        values.add("count", "twelve");
        values.add("priority", "high");
        values.add("actualParameter", DocumentHelper.parseText(
                "<actualParameter><actualParameterName>a</actualParameterName><value>1</value></actualParameter>").getRootElement());
        values.add("actualParameter", DocumentHelper.parseText(
                "<actualParameter><actualParameterName>A</actualParameterName><value>2</value></actualParameter>").getRootElement());
        LocateArguments args = s_context.getBean(ContextFactory.class).createArguments(LocateArguments.class, values, false);
        assertEquals(Boolean.TRUE, args.getFlag());
        assertEquals(JobPriorityLike.high, args.getPriority());
        assertThrows(ConversionException.class, args::getCount);
        assertEquals(Map.of("a", "2"), Map.copyOf(args.getActualParameters()));
        // A nameless element added after the map was read makes the next getActualParameters call
        // fail, so the getter reads the values again on each call.
        values.add("actualParameter", DocumentHelper.parseText("<actualParameter><value>3</value></actualParameter>").getRootElement());
        assertEquals("InvalidName", assertThrows(EcException.class, args::getActualParameters).getErrorCode().getCode());
    }

    @Test
    void validationRulesAndTheirCodes() throws InterruptedException {
        LocateOperation operation = new LocateOperation();
        assertEquals("InvalidName", run(operation, Map.of("note", "Upper")).getFailure().getErrorCode().getCode());
        assertEquals("InvalidName", run(operation, Map.of("note", " spaced")).getFailure().getErrorCode().getCode());
        assertEquals("InvalidJobPriorityLike", run(operation, Map.of("priority", "urgent")).getFailure().getErrorCode().getCode());
        // Through a full run, a bad count gives the InvalidParameterValue code rather than the raw
        // ConversionException that a direct getter call throws.
        assertEquals("InvalidParameterValue", run(operation, Map.of("count", "x")).getFailure().getErrorCode().getCode());
        assertFalse(run(operation, Map.of("note", "fine", "count", "3")).isError());
    }

    @Test
    void theMostSpecificNamedEntityIsLocated() throws InterruptedException {
        // In UPDATE mode the specifier names the most specific entity given. A procedure name
        // without its project is refused with InvalidOperationArguments.
        LocateOperation operation = new LocateOperation(Type.project, Type.procedure);
        operation.setMode(CrudMode.UPDATE);
        assertEquals("project[Default]/procedure[Build]",
                run(operation, Map.of("projectName", "Default", "procedureName", "Build")).getResult());
        assertEquals("project[Default]", run(operation, Map.of("projectName", "Default")).getResult());
        assertEquals("InvalidOperationArguments",
                run(operation, Map.of("procedureName", "Build")).getFailure().getErrorCode().getCode());

        LocateOperation load = new LocateOperation(Type.systemObject);
        load.setMode(CrudMode.READ);
        // Expects a system object named test to exist in the context's data. A missing name fails
        // with NoSuchEntity, located at systemObjectName.
        assertEquals("test", ((SystemObject) run(load, Map.of("systemObjectName", "test")).getResult()).getName());
        EcException missing = run(load, Map.of("systemObjectName", "nope")).getFailure();
        assertEquals("NoSuchEntity", missing.getErrorCode().getCode());
        assertEquals("systemObjectName", missing.getLocation());
    }

    @Test
    void accessIsDecidedUpTheInheritanceOfAccessLists() {
        AclManager acls = s_context.getBean(AclManager.class);
        SystemObjectFactory objects = s_context.getBean(SystemObjectFactory.class);
        // The entries are written in one transaction and checked in another. workspaces stops
        // inheriting, group devs gets every privilege on the server, and carol is denied modify on
        // hooks.
        new TransactionTemplate(s_context.getBean(PlatformTransactionManager.class)).executeWithoutResult(status -> {
            acls.setInheriting(objects.findByType("workspaces"), false);
            acls.overwriteAclEntry(objects.findByType(SystemObjectFactory.SERVER), PrincipalType.group, "devs",
                    Privileges.ALL, Privileges.NONE);
            acls.overwriteAclEntry(objects.findByType("hooks"), PrincipalType.user, "carol", Privileges.NONE,
                    new Privileges(EnumSet.of(Privilege.modify)));
        });
        new TransactionTemplate(s_context.getBean(PlatformTransactionManager.class)).executeWithoutResult(status -> {
            Authentication carol = session("carol", "devs").getPrimaryAuthentication();
            Authentication dave = session("dave", "devs").getPrimaryAuthentication();
            // dave inherits modify on hooks through devs on the server. carol's own denial on
            // hooks wins over the group's allow, but read still reaches her. Nothing reaches
            // workspaces, and erin, in no group, gets nothing.
            assertTrue(acls.isAllowed(dave, objects.findByType("hooks"), Privilege.modify));
            assertFalse(acls.isAllowed(carol, objects.findByType("hooks"), Privilege.modify));
            assertTrue(acls.isAllowed(carol, objects.findByType("hooks"), Privilege.read));
            assertFalse(acls.isAllowed(dave, objects.findByType("workspaces"), Privilege.read));
            assertFalse(acls.isAllowed(session("erin").getPrimaryAuthentication(), objects.findByType("hooks"), Privilege.read));
        });
    }

    @Test
    void lazywiredFieldsFindTheirBeanByNameThenByType() {
        Wired wired = s_context.getBean(Wired.class);
        // Only the pool sizes are compared; assertNotSame then shows that apiQueue and quartzQueue
        // are distinct beans.
        assertEquals(s_context.getBean("quartzQueue", ExecuteQueue.class).getMaximumPoolSize(),
                wired.m_quartzQueue.getMaximumPoolSize());
        assertNotSame(s_context.getBean("apiQueue"), s_context.getBean("quartzQueue"));
        assertFalse(wired.m_state.inTransaction());
    }
}
