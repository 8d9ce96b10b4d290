package com.ralvibex.commander;

import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.protocol.CommanderRequestCallback;
import com.ralvibex.commander.client.protocol.CommanderRequestFragment;
import com.ralvibex.commander.client.protocol.CommanderRequestImpl;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.responses.BaseCallback;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.responses.CommanderObjectCallback;
import com.ralvibex.commander.client.responses.impl.CommanderErrorImpl;
import com.ralvibex.commander.transport.CommanderServer;
import com.ralvibex.commander.transport.CompletionCallback;
import com.ralvibex.commander.transport.example.ClientExample;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The server as its main starts it, on a free port with an in-memory database of its own and the
 * administrator's password {@link #ADMIN_PASSWORD}, and a client of 003 and 004 that talks to it
 * over HTTP. A request is one of the client's ({@code requests().createGetProjectRequest()...})
 * or, for an operation the client has no request for, {@link #raw} with its arguments, serialized
 * as the client's own requests are; its answer is the typed result of its callback (a
 * {@link CommanderObject} over the {@code <response>} for a raw one) or a {@link CommanderError}.
 */
public final class ServerHarness implements AutoCloseable {
    public static final String ADMIN_PASSWORD = "changeme";
    private static final Object NO_ANSWER = new Object();

    @NotNull private final ServerLauncher m_server;
    @NotNull private final CommanderServer m_client;

    /**
     * The server of the main's configuration classes.
     *
     * @param database the name of the in-memory database
     */
    public ServerHarness(@NotNull String database) throws Exception {
        this(database, Map.of());
    }

    /**
     * @param database       the name of the in-memory database; none for the database of the
     *                       settings, else the one stored in their "data.dir", else its builtin one
     * @param settings       settings beside the database, port and administrator's password
     * @param configurations configuration classes of the test's own beans, besides the main's
     */
    public ServerHarness(@Nullable String database, @NotNull Map<String, ?> settings, @NotNull Class<?>... configurations)
            throws Exception {
        Map<String, Object> values = new HashMap<>(settings);
        if (database != null) {
            values.put("database.url", "jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,KEY");
        }
        values.put("admin.password", ADMIN_PASSWORD);
        values.put("COMMANDER_PORT", 0);
        m_server = ServerLauncher.start(values, Stream.concat(Arrays.stream(CommanderMain.CONFIGURATIONS),
                Arrays.stream(configurations)).toArray(Class<?>[]::new));
        m_client = ClientExample.connect("localhost", m_server.getPort());
    }

    public int getPort() {
        return m_server.getPort();
    }

    @NotNull
    public ServerLauncher getServer() {
        return m_server;
    }

    public <T> T bean(@NotNull Class<T> type) {
        return m_server.getContext().getBean(type);
    }

    /**
     * Runs the work in a transaction of the server's, e.g. to make objects through the factories.
     */
    public <T> T inTransaction(@NotNull Supplier<T> work) {
        return new TransactionTemplate(bean(PlatformTransactionManager.class)).execute(status -> work.get());
    }

    @NotNull
    public CommanderRequestFactory requests() {
        return m_client.getCommanderRequestFactory();
    }

    /**
     * The session id of a login, which must succeed.
     */
    @NotNull
    public String login(@NotNull String userName, @NotNull String password) throws Exception {
        return ok(null, requests().createLoginRequest().setUserName(userName).setPassword(password)).getSessionId();
    }

    /**
     * Sends the requests in one batch, in the session (none when null) and the mode (serial when
     * null), and gives each one's answer: its typed result or a {@link CommanderError}.
     */
    @NotNull
    public List<Object> batch(@Nullable String sessionId, @Nullable BatchMode mode, @NotNull CommanderRequest<?>... requests)
            throws Exception {
        List<Object> answers = new ArrayList<>(Collections.nCopies(requests.length, NO_ANSWER));
        for (int i = 0; i < requests.length; i++) {
            answer(requests[i], answers, i);
        }
        CompletableFuture<Collection<String>> done = new CompletableFuture<>();
        m_client.createRequestEnvelope().setSessionId(sessionId).setBatchMode(mode).addRequests(Arrays.asList(requests))
                .setCompletionCallback(new CompletionCallback() {
                    public void onError(Throwable t) { done.completeExceptionally(t); }
                    public void onSuccess(Collection<String> advisories) { done.complete(advisories); }
                }).send();
        done.get(60, TimeUnit.SECONDS);
        for (int i = 0; i < requests.length; i++) {
            assertNotEquals(NO_ANSWER, answers.get(i), "No answer to " + requests[i]);
        }
        return answers;
    }

    /**
     * The typed result of a request that must succeed.
     */
    @SuppressWarnings("unchecked")
    public <R> R ok(@Nullable String sessionId, @NotNull CommanderRequest<? extends BaseCallback<R>> request) throws Exception {
        Object answer = batch(sessionId, null, request).get(0);
        if (answer instanceof CommanderError) {
            fail(request.getName() + ": " + ((CommanderError) answer).getCode() + ": " + ((CommanderError) answer).getMessage());
        }
        return (R) answer;
    }

    /**
     * The error code of a request that must fail.
     */
    @NotNull
    public String error(@Nullable String sessionId, @NotNull CommanderRequest<?> request) throws Exception {
        Object answer = batch(sessionId, null, request).get(0);
        assertTrue(answer instanceof CommanderError, request.getName() + " succeeded");
        return ((CommanderError) answer).getCode();
    }

    /**
     * A request the client has no class for: the name and its arguments, each name followed by its
     * value, a string or a {@link #fragment}.
     */
    @NotNull
    public static RawRequest raw(@NotNull String name, @NotNull Object... namesAndValues) {
        RawRequest request = new RawRequest(name);
        add(request, namesAndValues);
        return request;
    }

    /**
     * A nested argument, such as an actual parameter: each name followed by its value.
     */
    @NotNull
    public static CommanderRequestFragment fragment(@NotNull Object... namesAndValues) {
        return add(new CommanderRequestFragment(), namesAndValues);
    }

    private static CommanderRequestFragment add(CommanderRequestFragment fragment, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] instanceof CommanderRequestFragment) {
                fragment.addParameter((String) namesAndValues[i], (CommanderRequestFragment) namesAndValues[i + 1]);
            } else {
                fragment.addParameter((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
            }
        }
        return fragment;
    }

    /**
     * Gives the request a callback of its type that puts its answer in the place.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void answer(CommanderRequest<?> request, List<Object> answers, int index) {
        Class<?> type = callbackType(request.getClass());
        Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "handleResponse":
                case "handleError":
                    answers.set(index, args[0]);
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return type.getSimpleName();
            }
        });
        ((CommanderRequest) request).setCallback((BaseCallback<?>) callback);
    }

    /**
     * The callback type C of the class's {@code CommanderRequest<C>}.
     */
    @Nullable
    private static Class<?> callbackType(@Nullable Class<?> type) {
        if (type == null) {
            return null;
        }
        for (Type generic : type.getGenericInterfaces()) {
            if (generic instanceof ParameterizedType && ((ParameterizedType) generic).getRawType() == CommanderRequest.class
                    && ((ParameterizedType) generic).getActualTypeArguments()[0] instanceof Class) {
                return (Class<?>) ((ParameterizedType) generic).getActualTypeArguments()[0];
            }
        }
        return Stream.concat(Arrays.stream(type.getInterfaces()), Stream.of(type.getSuperclass()))
                .map(ServerHarness::callbackType).filter(found -> found != null).findFirst().orElse(null);
    }

    @Override
    public void close() {
        m_server.stop(false);
    }

    /**
     * A request the client has no class for; its answer is the {@code <response>} element.
     */
    public static final class RawRequest extends CommanderRequestImpl<CommanderObject, CommanderObjectCallback>
            implements CommanderRequest<CommanderObjectCallback>, CommanderRequestCallback {
        RawRequest(@NotNull String name) {
            super(name);
        }

        @Override
        public void handleResponse(@NotNull CommanderObject response) {
            m_callback.handleResponse(response);
        }

        @Override
        public void handleError(@NotNull CommanderObject error) {
            m_callback.handleError(new CommanderErrorImpl(error));
        }
    }
}
