/*
 * Builds one Spring application context on first use and shares it among every test class that
 * extends this support. Each project-area operation is registered as a bean named after its API
 * name plus "Operation", with an alias ending in "ApiOperation". runAs finds an operation by that
 * alias, performs it with name-value arguments for a given user, and renders the outcome as a
 * dom4j "response" element. ok and error call runAs as "admin", who gets every server privilege
 * when the context is first built, and the text, texts and item helpers read values back out of
 * those responses.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.Privileges;
import com.ralvibex.commander.config.FrameworkConfiguration;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.security.ApiHelpers;
import com.ralvibex.operation.ContextFactoryImpl;
import com.ralvibex.operation.Operation;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.SessionFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * One server for the tests of projects, procedures, steps, parameters and properties: the
 * framework's beans and this area's operations under their API names; "admin" may do all.
 */
abstract class ProjectAreaSupport {
    /**
     * Set once by context() and kept for the whole JVM run, so every subclass and test uses the
     * same beans and whatever state they hold.
     */
    private static AnnotationConfigApplicationContext s_context;

    /**
     * Entries hold suppliers rather than instances, so each bean builds its own operation object.
     * For example, "createProject" and "modifyProject" get two separate
     * CreateOrModifyProjectOperation objects, and setting UPDATE on one never changes the CREATE
     * mode of the other. Map.ofEntries fails at class load if a name appears twice.
     */
    private static final Map<String, Supplier<Operation<?, ?>>> OPERATIONS = Map.ofEntries(
            Map.entry("createProject", () -> mode(new CreateOrModifyProjectOperation(), CrudMode.CREATE)),
            Map.entry("modifyProject", () -> mode(new CreateOrModifyProjectOperation(), CrudMode.UPDATE)),
            Map.entry("deleteProject", DeleteProjectOperation::new),
            Map.entry("getProject", GetProjectOperation::new),
            Map.entry("getProjects", GetProjectsOperation::new),
            Map.entry("createProcedure", () -> mode(new CreateOrModifyProcedureOperation(), CrudMode.CREATE)),
            Map.entry("modifyProcedure", () -> mode(new CreateOrModifyProcedureOperation(), CrudMode.UPDATE)),
            Map.entry("deleteProcedure", DeleteProcedureOperation::new),
            Map.entry("getProcedures", GetProceduresOperation::new),
            Map.entry("createStep", () -> mode(new CreateOrModifyStepOperation(), CrudMode.CREATE)),
            Map.entry("deleteStep", DeleteStepOperation::new),
            Map.entry("getStep", GetStepOperation::new),
            Map.entry("getSteps", GetStepsOperation::new),
            Map.entry("moveStep", MoveStepOperation::new),
            Map.entry("createFormalParameter", () -> mode(new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)),
            Map.entry("modifyFormalParameter", () -> mode(new CreateOrModifyFormalParameterOperation(), CrudMode.UPDATE)),
            Map.entry("deleteFormalParameter", DeleteFormalParameterOperation::new),
            Map.entry("getFormalParameter", GetFormalParameterOperation::new),
            Map.entry("getFormalParameters", GetFormalParametersOperation::new),
            Map.entry("attachParameter", () -> mode(new AttachParameterOperation(), CrudMode.CREATE)),
            Map.entry("detachParameter", () -> mode(new AttachParameterOperation(), CrudMode.DELETE)),
            Map.entry("createActualParameter", () -> mode(new CreateOrModifyActualParameterOperation(), CrudMode.CREATE)),
            Map.entry("modifyActualParameter", () -> mode(new CreateOrModifyActualParameterOperation(), CrudMode.UPDATE)),
            Map.entry("deleteActualParameter", DeleteActualParameterOperation::new),
            Map.entry("getActualParameter", GetActualParameterOperation::new),
            Map.entry("getActualParameters", GetActualParametersOperation::new),
            Map.entry("createProperty", () -> mode(new CreateOrModifyPropertyOperation(), CrudMode.CREATE)),
            Map.entry("modifyProperty", () -> mode(new CreateOrModifyPropertyOperation(), CrudMode.UPDATE)),
            Map.entry("deleteProperty", DeletePropertyOperation::new),
            Map.entry("getProperty", GetPropertyOperation::new),
            Map.entry("getProperties", GetPropertiesOperation::new),
            Map.entry("setProperty", SetPropertyOperation::new),
            Map.entry("incrementProperty", IncrementPropertyOperation::new),
            Map.entry("expandString", ExpandStringOperation::new));

    /**
     * Returns the same instance it was given, so a CREATE, UPDATE or DELETE variant can be built
     * inside a single supplier expression.
     */
    private static Operation<?, ?> mode(Operation<?, ?> operation, CrudMode mode) {
        operation.setMode(mode);
        return operation;
    }

    /**
     * synchronized keeps parallel first callers from building two contexts. Because s_context is
     * assigned before refresh, the nested context() call made through inTransaction and bean()
     * sees a non-null value and returns the same, already refreshed instance instead of recursing
     * into setup again.
     */
    static synchronized AnnotationConfigApplicationContext context() {
        if (s_context == null) {
            s_context = new AnnotationConfigApplicationContext();
            s_context.register(FrameworkConfiguration.class, ApiHelpers.class);
            OPERATIONS.forEach((name, operation) -> {
                // For example, "getSteps" becomes bean "getStepsOperation" with alias
                // "getStepsApiOperation", and runAs looks it up by the alias. Beans registered
                // this way are singletons, so every call of one request name reuses one operation
                // instance.
                s_context.registerBean(name + "Operation", Operation.class, operation::get);
                s_context.registerAlias(name + "Operation", name + "ApiOperation");
            });
            // All registrations must come before this call; a GenericApplicationContext can be
            // refreshed only once, so beans added later would not be set up by it.
            s_context.refresh();
            // Gives user "admin" Privileges.ALL and denies nothing on the server object. ok and
            // error always run as "admin" and depend on this grant.
            inTransaction(acls -> acls.overwriteAclEntry(bean(SystemObjectFactory.class).findByType(SystemObjectFactory.SERVER),
                    PrincipalType.user, "admin", Privileges.ALL, Privileges.NONE));
        }
        return s_context;
    }

    /**
     * Goes through context(), so the first bean lookup of a run is what builds and sets up the
     * shared context.
     */
    static <T> T bean(Class<T> type) {
        return context().getBean(type);
    }

    /**
     * TransactionTemplate commits when work returns and rolls back if it throws a runtime
     * exception. The value work returns is passed back to the caller.
     */
    static <T> T inTransaction(Function<AclManager, T> work) {
        return new TransactionTemplate(bean(PlatformTransactionManager.class)).execute(status -> work.apply(bean(AclManager.class)));
    }

    /**
     * No password or token is checked: the session reports the given name as an authenticated,
     * interactive user with an empty group set, and reuses that name as its secret id.
     */
    static Session session(String userName) {
        return new Session() {
            public Authentication getPrimaryAuthentication() {
                return new Authentication() {
                    public String getUserName() { return userName; }
                    public boolean isAuthenticated() { return true; }
                    public TreeSet<String> getGroups() { return new TreeSet<>(); }
                };
            }
            public String getSecretId() { return userName; }
            public SessionType getType() { return SessionType.interactive; }
        };
    }

    /**
     * Runs the request as the user, in a Hibernate session that stays open for the rendering, and
     * renders its outcome as the XML the clients read: the result's elements, or an "error"
     * element with the code. Arguments are name-value pairs, a value a string or an element.
     */
    static Element runAs(String user, String request, Object... arguments) throws InterruptedException {
        // Arguments are read in pairs, so ("projectName", "ppl-a", "description", "x") yields two
        // entries. An odd count fails on arguments[index + 1], and a name that is not a String
        // fails the cast.
        HashValueMap values = new HashValueMap();
        for (int index = 0; index < arguments.length; index += 2) {
            values.add((String) arguments[index], arguments[index + 1]);
        }
        SessionFactory sessionFactory = bean(SessionFactory.class);
        // The session is bound to the thread for the whole call, so lookups during perform() and
        // during the later streaming of the result both use this one session. Associations loaded
        // by the operation can still be read while rendering.
        org.hibernate.Session session = sessionFactory.openSession();
        TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
        try {
            // The request name plus "ApiOperation" selects the alias registered in context(); an
            // unknown name makes getBean throw instead of returning an error element.
            Outcome<?> outcome = bean(ContextFactoryImpl.class).createRequestContext(
                    (Operation<?, ?>) context().getBean(request + "ApiOperation"), values, session(user),
                    new ArrayList<>()).perform();
            Element response = DocumentHelper.createElement("response");
            // String.valueOf turns a missing cause into the text "null" rather than throwing. The
            // element's text is the code that error() returns and the tests compare.
            if (outcome.isError()) {
                response.addElement("error").addAttribute("message", String.valueOf(outcome.getFailure().getCause()))
                        .setText(outcome.getFailure().getErrorCode().getCode());
                return response;
            }
            InfosetContextBuilder builder = InfosetContextBuilder.create().toElement(response);
            // The listener and view are copied only when the outcome is a SuccessWithResult and
            // carries them; any other successful outcome is streamed with the builder's defaults.
            if (outcome instanceof SuccessWithResult && ((SuccessWithResult<?>) outcome).getListener() != null) {
                builder.listener(((SuccessWithResult<?>) outcome).getListener());
            }
            if (outcome instanceof SuccessWithResult && ((SuccessWithResult<?>) outcome).getView() != null) {
                builder.view(((SuccessWithResult<?>) outcome).getView());
            }
            // The streamer writes the result as children of response, so callers read paths such
            // as "project/projectName" starting from this element.
            bean(InfosetStreamer.class).process(builder.build(), outcome.getResult());
            return response;
        } finally {
            // Unbinding before close, in finally, means a failed request leaves no closed session
            // bound to the thread for the next runAs.
            TransactionSynchronizationManager.unbindResource(sessionFactory);
            session.close();
        }
    }

    /**
     * The response of a request that must succeed.
     */
    static Element ok(String request, Object... arguments) throws InterruptedException {
        Element response = runAs("admin", request, arguments);
        // The message supplier runs only when the assertion fails, and that happens only when an
        // error element exists, so the nested element("error") call there cannot be null.
        assertNull(response.element("error"), () -> request + " failed: " + response.element("error").attributeValue("message"));
        return response;
    }

    /**
     * The error code of a request that must fail.
     */
    static String error(String request, Object... arguments) throws InterruptedException {
        Element response = runAs("admin", request, arguments);
        assertNotNull(response.element("error"), request + " should fail");
        // Returns only the error code text; the message attribute is not checked by callers of
        // error().
        return response.elementText("error");
    }

    static Element element(String xml) {
        try {
            // Wraps the checked DocumentException, so callers can build expected XML without
            // declaring it.
            return DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The text at a path of element names, such as "project/projectName".
     */
    static String text(Element element, String path) {
        // A missing name at any step carries null forward: "project/nothing/x" gives null instead
        // of throwing. element(name) takes the first child of that name at each step.
        for (String name : path.split("/")) {
            element = element == null ? null : element.element(name);
        }
        return element == null ? null : element.getText();
    }

    /**
     * The leaf's text in each of the response's elements of that name, in order.
     */
    static List<String> texts(Element response, String name, String leaf) {
        // An item without the leaf contributes a null entry, so the list length always equals the
        // number of matching elements.
        return response.elements(name).stream().map(item -> item.elementText(leaf)).collect(Collectors.toList());
    }

    /**
     * The response's element of that name whose leaf has the value.
     */
    static Element item(Element response, String name, String leaf, String value) {
        // value must not be null, since equals is called on it. When no element matches, the
        // method returns null.
        return response.elements(name).stream().filter(item -> value.equals(item.elementText(leaf))).findFirst().orElse(null);
    }
}
