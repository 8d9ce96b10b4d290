/*
 * Reports server status either as the bare server state or as a full "serverStatus" document built
 * from the server status, every StatusProvider bean and optional diagnostics. While the server is
 * running, callers denied read on the admin system object get only the state. The request can
 * first block until a state update or timeout, and drain the queue when a context property asks
 * for it. Status is then read again so the reply reflects any change. When the full export is a
 * DOM tree, its top-level elements are re-sorted by name, ignoring case.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.PermissionAspect;
import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.ServerState;
import com.ralvibex.dao.ServerStatus;
import com.ralvibex.dao.ServerStatusManager;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.infoset.DomInfosetResult;
import com.ralvibex.infoset.ExportHelper;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetClassImpl;
import com.ralvibex.infoset.InfosetResult;
import com.ralvibex.infoset.InfosetType;
import com.ralvibex.infoset.Variable;
import com.ralvibex.license.NoLicenseRequired;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.BootstrapOperation;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.SystemTypes;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.timer.StringOutputVisitor;
import com.ralvibex.timer.TextTimerVisitor;
import com.ralvibex.timer.Timer;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CaseInsensitiveOrdering;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.DiagnosticsProvider;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.OperationPriority;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StatusProvider;
import com.ralvibex.util.SuccessWithResult;
import com.ralvibex.util.SystemUtil;
import com.google.common.collect.Ordering;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Return the current status of the server, including log message generated during the startup " +
                "sequence.",
        wrap = true
)
@NoLicenseRequired
@RestMappings({
        @RestMapping(resource = "server", value = "/server/status"),
        @RestMapping(resource = "server", value = "/server/diagnostics", args = "diagnostics=1")
})
public class GetServerStatusOperation
        extends ApiOperationSupport<GetServerStatusArguments, InfosetResult>
        implements BootstrapOperation
{
    // 2 * 60 = 120 seconds, the wait used when block is set and no timeout is given.
    private static final int DEFAULT_TIMEOUT = 2 * 60;

    @Lazywired
    private ApplicationContext m_applicationContext;

    @Lazywired
    private ExportHelper m_exportHelper;

    @Lazywired
    private PermissionAspect m_permissionAspect;

    @Lazywired
    private ServerStatusManager m_serverStatusManager;

    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    public GetServerStatusOperation()
    {
        super(GetServerStatusArguments.class);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetServerStatusArguments, InfosetResult> context)
            throws InterruptedException
    {
        super.perform(context);
        final GetServerStatusArguments args = context.getArguments();
        boolean serverStateOnly = ConvertUtil.unbox(args.getServerStateOnly());
        // This first read only decides whether the admin check applies; the reply is built from a
        // fresh read made after any wait.
        final ServerStatus status = m_serverStatusManager.getServerStatus();

        // Only admins can get full server status when the server is running.
        if (status.getServerState() == ServerState.running) {
            // Checks read privilege on the admin system object. If the server is in any state
            // other than running, the check is skipped and any caller can get the full status.
            boolean notAdmin = m_permissionAspect
                    .evaluate(context, Privilege.read, m_systemObjectFactory.findByType(SystemTypes.admin))
                    .isDenied();
            // Or-ing keeps a caller's own request for state only, so a denied check can only
            // narrow the reply.
            serverStateOnly |= notAdmin;
        }

        final boolean block = ConvertUtil.unbox(args.getBlock());
        if (block) {
            // Waits up to the timeout in seconds, for example 120 when no timeout is given.
            m_serverStatusManager.awaitStateUpdate(ConvertUtil.unbox(args.getTimeout(), DEFAULT_TIMEOUT), TimeUnit.SECONDS);
        }

        // The drain flag comes from a context property rather than the declared arguments.
        if (ConvertUtil.unbox((Boolean) context.getProperty(ArgumentName.drainQueue))) {
            m_serverStatusManager.drainQueue();
        }

        // Read again so a state change caused by the wait or the drain shows in the reply.
        final ServerStatus s = m_serverStatusManager.getServerStatus();

        InfosetResult exported;
        if (serverStateOnly) {
            exported = m_exportHelper.exportSingle(context, new SimpleStatusResult(s.getServerState()));
        } else {
            exported = m_exportHelper.exportSingle(context, new ComplexStatusResult(ConvertUtil.unbox(args.getDiagnostics())));
            // Only DOM results are reordered; any other InfosetResult is returned in export order.
            if (exported instanceof DomInfosetResult) {
                Element node = ((DomInfosetResult) exported).getNode();
                assert node != null;
                // The children are copied first because clearContent empties the node; each is
                // then added back in sorted order.
                List<Element> elements = new ArrayList<>(node.elements());
                node.clearContent();
                Collections.sort(elements, new ElementNameComparator());
                elements.forEach(node::add);
            }
        }

        context.setOutcome(new SuccessWithResult<>(exported));
    }

    // Reports the high operation priority.
    @NotNull
    public Integer getPriority()
    {
        return OperationPriority.high.getNumericValue();
    }

    @InfosetType(name = "serverStatus")
    class ComplexStatusResult
    {
        private final boolean m_includeDiagnostics;

        ComplexStatusResult(boolean includeDiagnostics)
        {
            m_includeDiagnostics = includeDiagnostics;
        }

        @Infoset
        @Nullable
        Collection<Object> getDiagnostics() throws InterruptedException {
            // Stays null, not an empty list, when diagnostics were not requested.
            List<Object> results = null;
            if (m_includeDiagnostics) {
                // The Spring lookup includes non-singleton beans (true) and does not force eager
                // initialization (false), and it also searches ancestor contexts.
                final Map<String, DiagnosticsProvider> providers = BeanFactoryUtils.beansOfTypeIncludingAncestors(
                        m_applicationContext,
                        DiagnosticsProvider.class,
                        true,
                        false
                );

                results = new ArrayList<>();
                for (DiagnosticsProvider provider : providers.values()) {
                    try {
                        results.add(provider.getDiagnostics());
                    } catch (InterruptedException e) {
                        throw e;
                    } catch (Throwable e) {
                        results.add(new ErrorResult(provider.getClass().getSimpleName(), ExceptionUtil.getStackTrace(e)));
                    }
                }

                // The built-in sections are added alongside the providers' output before sorting.
                results.add(new Environment());
                results.add(new Statistics());
                results.add(new SystemProperties());
                results.add(new ThreadDump());

                // Sorts by infoset type name, ignoring case, so the order does not depend on how
                // the bean map is ordered.
                Collections.sort(results, (o1, o2) -> new InfosetClassImpl(o1).getName()
                        .compareToIgnoreCase(new InfosetClassImpl(o2).getName()));
            }
            return results;
        }

        @Infoset(unwrap = true)
        ServerStatus getServerStatus()
                throws InterruptedException
        {
            // Unwrapped, so the status fields appear directly in serverStatus; this is another
            // fresh read made at export time.
            return m_serverStatusManager.getServerStatus();
        }

        @Infoset(unwrap = true)
        Collection<Object> getStatusProviders()
        {
            // Uses the same bean lookup as diagnostics. A failure from getStatus becomes an
            // ErrorResult, and nothing is rethrown because getStatus declares no checked
            // InterruptedException.
            Map<String, StatusProvider> providers = BeanFactoryUtils.beansOfTypeIncludingAncestors(
                    m_applicationContext,
                    StatusProvider.class,
                    true,
                    false
            );
            Collection<Object> results = new ArrayList<>();
            for (StatusProvider provider : providers.values()) {
                try {
                    results.add(provider.getStatus());
                }
                catch (Throwable e) {
                    results.add(new ErrorResult(provider.getClass().getSimpleName(), ExceptionUtil.getStackTrace(e)));
                }
            }
            return results;
        }
    }

    // Unwrapped, so the state-only reply contains just the serverState element.
    @InfosetType(unwrap = true)
    static class SimpleStatusResult
    {
        private final ServerState m_serverState;

        SimpleStatusResult(ServerState serverState)
        {
            m_serverState = serverState;
        }

        @Infoset
        ServerState getServerState()
        {
            return m_serverState;
        }
    }

    // Adds a thread dump to the diagnostics under the threadDump element.
    @InfosetType(unwrap = true)
    static class ThreadDump
    {
        @Infoset
        @Nullable
        String getThreadDump()
        {
            return ExceptionUtil.getThreadDump();
        }
    }

    // A raw Guava Ordering whose Object overload casts both sides to Element, so it can only sort
    // lists of elements.
    private static class ElementNameComparator
            extends Ordering
            implements Serializable
    {

        public int compare(@NotNull Element o1, @NotNull Element o2) {
            // Compares element names, ignoring case, through CaseInsensitiveOrdering.
            return CaseInsensitiveOrdering.instance().compare(o1.getName(), o2.getName());
        }

        @Override
        public int compare(@NotNull Object o, @NotNull Object o1) {
            return compare((Element) o, (Element) o1);
        }
    }

    // Collects each process environment variable as a Variable, using SystemUtil's visitor.
    @InfosetType
    private static class Environment {

        @Infoset(unwrap = true)
        Collection<Variable> getVariables() {
            Collection<Variable> variables = new ArrayList<>();
            SystemUtil.visitEnvionmentVariables((key, value) -> variables.add(new Variable(key, value)));
            return variables;
        }

    }

    // Records a provider that threw, as an "error" element holding the provider's simple class
    // name and stack trace.
    @InfosetType(name = "error")
    private static class ErrorResult {
        private final String m_name;
        private final String m_stackTrace;

        ErrorResult(String simpleName, String stackTrace) {
            m_name = simpleName;
            m_stackTrace = stackTrace;
        }

        @Infoset
        public String getClassName() {
            return m_name;
        }

        @Infoset
        public String getStackTrace() {
            return m_stackTrace;
        }
    }

    // Renders the server timers as text by passing a TextTimerVisitor over them.
    @InfosetType(unwrap = true)
    private static class Statistics {
        @Infoset
        @Nullable
        String getStatistics() {
            StringOutputVisitor timerVisitor = new TextTimerVisitor();
            Timer.visitServerTimes(timerVisitor);
            return timerVisitor.getOutput();
        }
    }

    // Adds no behaviour to Variable; it only changes the infoset element name to "property".
    @InfosetType(name = "property")
    private static class SystemProperty
            extends Variable
    {

        SystemProperty(String name, String value)
        {
            super(name, value);
        }
    }

    // Collects each JVM system property as a SystemProperty.
    @InfosetType(unwrap = true)
    private static class SystemProperties {

        @Infoset
        @Nullable
        Collection<SystemProperty> getSystemProperties() {
            Collection<SystemProperty> result = new ArrayList<>();
            SystemUtil.visitSystemProperties((key, value) -> result.add(new SystemProperty(key, value)));
            return result;
        }
    }



}
