package com.ralvibex.security;

import com.ralvibex.commander.config.FrameworkConfiguration;
import com.ralvibex.operation.Operation;
import com.ralvibex.protocol.RequestProcessor;
import com.ralvibex.util.CrudMode;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A server of the framework's beans and the given operations, on a database of its own, that runs
 * request batches as a client sends them.
 */
public final class ApiFixture implements AutoCloseable {
    public static final String ADMIN_PASSWORD = "changeme";

    private final AnnotationConfigApplicationContext m_context = new AnnotationConfigApplicationContext();
    private final Map<String, Object> m_settings = new HashMap<>();

    /**
     * @param database the name of the in-memory database
     */
    public ApiFixture(String database) {
        m_settings.put("database.url", "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,KEY");
        m_settings.put("admin.password", ADMIN_PASSWORD);
        m_context.register(FrameworkConfiguration.class, ApiHelpers.class);
    }

    public ApiFixture setting(String name, Object value) {
        m_settings.put(name, value);
        return this;
    }

    /**
     * Registers the operation as "nameOperation" and "nameApiOperation", in the mode.
     */
    public ApiFixture operation(String name, Operation<?, ?> operation, CrudMode mode) {
        operation.setMode(mode);
        m_context.registerBean(name + "Operation", Operation.class, () -> operation);
        m_context.registerAlias(name + "Operation", name + "ApiOperation");
        return this;
    }

    public ApiFixture operation(String name, Operation<?, ?> operation) {
        return operation(name, operation, operation.getMode());
    }

    /**
     * Registers an operation the server only chains, under its bean name alone, in the mode.
     */
    public ApiFixture internal(String beanName, Operation<?, ?> operation, CrudMode mode) {
        operation.setMode(mode);
        m_context.registerBean(beanName, Operation.class, () -> operation);
        return this;
    }

    /**
     * Registers a bean of another area that the operations use, under its name.
     */
    public <T> ApiFixture bean(String name, Class<T> type, Supplier<T> supplier) {
        m_context.registerBean(name, type, supplier);
        return this;
    }

    public ApiFixture start() {
        m_context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", m_settings));
        m_context.refresh();
        return this;
    }

    public <T> T bean(Class<T> type) {
        return m_context.getBean(type);
    }

    /**
     * The response to one request, e.g. "&lt;getUser&gt;&lt;userName&gt;a&lt;/userName&gt;&lt;/getUser&gt;",
     * sent with the session id (none when null): a response or an error element.
     */
    public Element send(String sessionId, String request) throws Exception {
        String envelope = "<requests" + (sessionId == null ? "" : " sessionId=\"" + sessionId + "\"")
                + "><request requestId=\"1\">" + request + "</request></requests>";
        return DocumentHelper.parseText(process(envelope)).getRootElement().elements().get(0);
    }

    /**
     * The responses to a batch of requests, as the server's HTTP endpoint answers a client.
     */
    public String process(String envelope) throws Exception {
        return new RequestProcessor(m_context).process(envelope);
    }

    /**
     * The error code of the request's failure, or "" when it succeeded.
     */
    public String error(String sessionId, String request) throws Exception {
        Element response = send(sessionId, request);
        return "error".equals(response.getName()) ? response.elementText("code") : "";
    }

    /**
     * The response to a request that must succeed.
     */
    public Element ok(String sessionId, String request) throws Exception {
        Element response = send(sessionId, request);
        assertEquals("response", response.getName(), response.asXML());
        return response;
    }

    /**
     * The session id of a login, which must succeed.
     */
    public String login(String userName, String password) throws Exception {
        return ok(null, "<login><userName>" + userName + "</userName><password>" + password + "</password></login>")
                .elementText("sessionId");
    }

    @Override
    public void close() {
        m_context.close();
    }
}
