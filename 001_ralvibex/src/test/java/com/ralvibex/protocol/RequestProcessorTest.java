/*
 * Runs XML request batches through RequestProcessor against one Spring context and checks the XML
 * that comes back. The context is built once from the framework configuration, ApiHelpers and the
 * nested Operations class. The operations under test are small nested classes: one returns an
 * entity that the client library must parse back, one stores a row and chains a JDBC count, and
 * one fails its first attempt with a concurrency error while chaining a tally. Chained operations
 * report only through the two static fields, which the tests read after each batch.
 */
package com.ralvibex.protocol;

import com.ralvibex.commander.Type;
import com.ralvibex.commander.client.domain.Project;
import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.requests.GetProjectRequest;
import com.ralvibex.commander.client.requests.impl.CommanderRequestFactoryImpl;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.ProjectCallback;
import com.ralvibex.commander.config.FrameworkConfiguration;
import com.ralvibex.commander.transport.CommanderObjectImpl;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.SystemObjectImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.security.ApiHelpers;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.validation.RequiredName;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.sql.DataSource;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class RequestProcessorTest {
    /**
     * Shared by every test and read directly by CountOperation to get its DataSource, so it must
     * be set before any request runs.
     */
    private static AnnotationConfigApplicationContext s_context;
    /**
     * Row count seen by the last CountOperation run; null means it has not run since the last
     * reset.
     */
    private static final AtomicReference<Integer> s_rowsSeenByChained = new AtomicReference<>();
    /**
     * Number of TallyOperation runs across the whole class; RetriedOperation is the only operation
     * here with a tally field to chain.
     */
    private static final AtomicInteger s_tally = new AtomicInteger();

    /**
     * Arguments of every operation here; each request carries the name in a projectName element.
     */
    public interface NameArguments extends Arguments {
        /**
         * A request without projectName is refused, and the error's where element names
         * projectName, as badRequestsAreReportedAsErrors checks.
         */
        @RequiredName
        String getProjectName();
    }

    /** Renders as a project, the way the client reads one. */
    @InfosetType(name = "project")
    public static class Named_ implements Entity, Named {
        /**
         * A fresh random id per instance, returned by both getId and getUUID.
         */
        private final UUID m_id = UUID.randomUUID();
        private final String m_name;

        Named_(String name) {
            m_name = name;
        }

        public UUID getId() { return m_id; }
        public UUID getUUID() { return m_id; }
        public EntityType getEntityType() { return Type.project; }
        public boolean hasId() { return true; }
        public String getName() { return m_name; }

        /**
         * Marks the description for rendering; for the name Demo the client reads it back as
         * "about Demo".
         */
        @Infoset
        public String getDescription() { return "about " + m_name; }
    }

    public static class GetProjectOperation extends ApiOperationSupport<NameArguments, Named_> {
        public GetProjectOperation() {
            super(NameArguments.class);
        }

        @Override
        public void perform(@NotNull OperationContext<NameArguments, Named_> context) {
            // Builds the entity from the requested name, so a request for Demo yields a project
            // named Demo.
            context.setOutcome(new SuccessWithResult<>(new Named_(context.getArguments().getProjectName())));
        }
    }

    /** Stores a system object of the given name, chains the check, then fails when asked to. */
    public static class StoreOperation extends ApiOperationSupport<NameArguments, Void> {
        @Lazywired
        private Dao m_dao;
        @Lazywired
        private Operation<NameArguments, Void> m_countOperation;

        public StoreOperation() {
            super(NameArguments.class);
        }

        @Override
        @Transactional
        public void perform(@NotNull OperationContext<NameArguments, Void> context) {
            String name = context.getArguments().getProjectName();
            m_dao.store(new SystemObjectImpl(name));
            // The chain is registered before the name check, so the fail case shows that a chained
            // operation does not run when its parent throws, not that chaining was skipped.
            context.getContinuation().chain(m_contextFactory, m_countOperation);
            if (name.startsWith("fail")) {
                throw EcException.code(ErrorCodes.InvalidArgument).message("failing as asked").build();
            }
        }
    }

    /** Counts, outside Hibernate, the committed system objects of the name. */
    public static class CountOperation extends ApiOperationSupport<NameArguments, Void> {
        public CountOperation() {
            super(NameArguments.class);
        }

        @Override
        public void perform(@NotNull OperationContext<NameArguments, Void> context) {
            // Uses a plain JdbcTemplate on the context's DataSource rather than the Dao, so it
            // counts rows as a separate JDBC query sees them; the test expects 1 after storing
            // kept.
            s_rowsSeenByChained.set(new JdbcTemplate(s_context.getBean(DataSource.class)).queryForObject(
                    "SELECT COUNT(*) FROM ec_system_object WHERE name = ?", Integer.class,
                    context.getArguments().getProjectName()));
        }
    }

    /** Chains the tally, and fails its first attempt as a concurrent change does. */
    public static class RetriedOperation extends ApiOperationSupport<NameArguments, Void> {
        @Lazywired
        private Operation<NameArguments, Void> m_tallyOperation;
        /**
         * Per instance, and the bean is a singleton in the context, so only the first perform ever
         * throws; later retried requests succeed at once.
         */
        private boolean m_failed;

        public RetriedOperation() {
            super(NameArguments.class);
        }

        @Override
        public void perform(@NotNull OperationContext<NameArguments, Void> context) {
            // Chains before throwing, so the failed attempt has also chained a tally; a final
            // count of 1 shows that the failed attempt's chain does not run.
            context.getContinuation().chain(m_contextFactory, m_tallyOperation);
            if (!m_failed) {
                m_failed = true;
                throw new ConcurrencyFailureException("a concurrent change");
            }
        }
    }

    /** Counts its runs. */
    public static class TallyOperation extends ApiOperationSupport<NameArguments, Void> {
        public TallyOperation() {
            super(NameArguments.class);
        }

        @Override
        public void perform(@NotNull OperationContext<NameArguments, Void> context) {
            s_tally.incrementAndGet();
        }
    }

    @Configuration
    static class Operations {
        /**
         * The request element getProject matches the prefix of both bean names; store and retried
         * follow the same pattern.
         */
        @Bean(name = {"getProjectOperation", "getProjectApiOperation"})
        public Operation<?, ?> getProjectOperation() {
            return new GetProjectOperation();
        }

        @Bean(name = {"storeOperation", "storeApiOperation"})
        public Operation<?, ?> storeOperation() {
            return new StoreOperation();
        }

        @Bean(name = {"retriedOperation", "retriedApiOperation"})
        public Operation<?, ?> retriedOperation() {
            return new RetriedOperation();
        }

        /**
         * Registered under the method name only, with no ApiOperation alias, like countOperation
         * below.
         */
        @Bean
        public Operation<?, ?> tallyOperation() {
            return new TallyOperation();
        }

        @Bean
        public Operation<?, ?> countOperation() {
            return new CountOperation();
        }
    }

    @BeforeAll
    static void start() {
        // One context for all tests, so state in beans and in the database carries from test to
        // test.
        s_context = new AnnotationConfigApplicationContext(FrameworkConfiguration.class, ApiHelpers.class, Operations.class);
    }

    @AfterAll
    static void stop() {
        s_context.close();
    }

    private static Element process(String requests) throws Exception {
        // A new RequestProcessor per call over the shared context; the returned string is parsed
        // and its root element returned.
        return DocumentHelper.parseText(new RequestProcessor(s_context).process(requests)).getRootElement();
    }

    @Test
    void outcomeRendersToTheXmlTheClientParses() throws Exception {
        // The request id the client factory assigns is put into the envelope below, so the client
        // callback accepts the response.
        GetProjectRequest request = new CommanderRequestFactoryImpl().createGetProjectRequest().setProjectName("Demo");
        AtomicReference<Project> project = new AtomicReference<>();
        request.setCallback(new ProjectCallback() {
            public void handleResponse(Project response) { project.set(response); }
            // Any error response fails the test with its message.
            public void handleError(CommanderError error) { throw new AssertionError(error.getMessage()); }
        });
        // The response element is handed to the client's own callback, so the assertions check the
        // rendering as the client library parses it.
        Element responses = process("<requests><request requestId=\"" + request.getRequestId()
                + "\"><getProject><projectName>Demo</projectName></getProject></request></requests>");
        ((CommanderRequestCallback) request).handleResponse(new CommanderObjectImpl(responses.element("response")));
        assertEquals("Demo", project.get().getName());
        assertEquals("about Demo", project.get().getDescription());
    }

    @Test
    void chainedOperationRunsAfterItsParentCommits() throws Exception {
        // kept does not start with fail, so the store succeeds and the chained count should see
        // exactly that one row.
        process("<requests><request requestId=\"1\"><store><projectName>kept</projectName></store></request></requests>");
        assertEquals(1, s_rowsSeenByChained.get());

        // Reset so a stale 1 from the first request cannot satisfy the null check below.
        s_rowsSeenByChained.set(null);
        // fail-me starts with fail, so StoreOperation throws InvalidArgument after chaining the
        // count.
        Element responses = process("<requests><request requestId=\"2\"><store><projectName>fail-me</projectName></store></request></requests>");
        assertEquals("InvalidArgument", responses.element("error").elementText("code"));
        // Still null: the chained count never ran for the failed request.
        assertNull(s_rowsSeenByChained.get());
    }

    @Test
    void aRetriedRequestRunsWhatItChainsOnce() throws Exception {
        // The first attempt throws ConcurrencyFailureException and the second succeeds; the tally
        // must be 1, not 2.
        process("<requests><request requestId=\"1\"><retried><projectName>retried</projectName></retried></request></requests>");
        assertEquals(1, s_tally.get());
    }

    @Test
    void badRequestsAreReportedAsErrors() throws Exception {
        // Two requests in one batch yield two child elements under the root, the first for request
        // 7.
        Element responses = process("<requests><request requestId=\"7\"><noSuchThing/></request>"
                + "<request requestId=\"8\"><getProject/></request></requests>");
        assertEquals("InvalidRequestName", responses.elements().get(0).elementText("code"));
        // The error echoes the failing request's id.
        assertEquals("7", responses.elements().get(0).attributeValue("requestId"));
        // getProject without projectName fails, and where names the missing argument.
        assertEquals("projectName", responses.elements().get(1).elementText("where"));
        // Unparseable XML gives a single error element with code InvalidXml directly under the
        // root.
        assertEquals("InvalidXml", process("<requests><request>").element("error").elementText("code"));
    }
}
