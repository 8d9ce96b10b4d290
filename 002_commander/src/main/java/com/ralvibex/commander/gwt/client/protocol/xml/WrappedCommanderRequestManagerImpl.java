/*
 * Routes each batch to one of two inner managers by time mode: server time goes to the normal
 * manager, any other mode to the time-query manager. Until setInitComplete is called, completion
 * callbacks are wrapped so that each request issued meanwhile is counted in a RequestGroup. The
 * post-initialization callback runs only once initialization is complete and every counted request
 * has finished. Advisories and the request factory come from the normal manager; a component
 * context is forwarded to whichever inner managers accept one.
 */
package com.ralvibex.commander.gwt.client.protocol.xml;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.client.domain.BatchMode;
import com.ralvibex.commander.client.domain.TimeMode;
import com.ralvibex.commander.client.protocol.AbstractCommanderRequestManager;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.gwt.client.ComponentContext;
import com.ralvibex.commander.gwt.client.HasComponentContext;
import com.ralvibex.commander.gwt.client.InitRequestManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WrappedCommanderRequestManagerImpl extends AbstractCommanderRequestManager implements HasComponentContext, InitRequestManager {
    private ComponentContext m_context;
    private final CommanderRequestManager m_normalRequestManager;
    private final CommanderRequestManager m_timeQueryRequestManager;
    private boolean m_initComplete;
    private ChainedCallback m_postInitCallback;
    @Nullable private RequestGroup m_postInitRequestGroup;

    public WrappedCommanderRequestManagerImpl() {
        // The no-argument form uses a fresh CommanderRequestManagerImpl as the normal manager and,
        // through the next constructor, a new TimeQueryRequestManagerImpl.
        this(new CommanderRequestManagerImpl());
    }

    public WrappedCommanderRequestManagerImpl(CommanderRequestManager normalManager) {
        m_normalRequestManager = normalManager;
        m_timeQueryRequestManager=new TimeQueryRequestManagerImpl();
    }

    /**
     * Package-private so both inner managers can be supplied directly instead of the time-query
     * manager being created here.
     */
    WrappedCommanderRequestManagerImpl(CommanderRequestManager normalRequestManager,
                                       CommanderRequestManager timeQueryRequestManager) {
        m_normalRequestManager = normalRequestManager;
        m_timeQueryRequestManager = timeQueryRequestManager;
    }

    public void doRequest(@NotNull TimeMode timeMode, @Nullable BatchMode batchMode, @Nullable ChainedCallback completionCallback, CommanderRequest<?>... requests) {
        CommanderRequestManager selectedRequestManager;
        // Only TimeMode.server picks the normal manager; local and any other mode go to the
        // time-query manager.
        if (timeMode == TimeMode.server) {
            selectedRequestManager = m_normalRequestManager;
        }else{
            selectedRequestManager=m_timeQueryRequestManager;
        }
        selectedRequestManager.doRequest(timeMode, batchMode, wrapCallback(completionCallback), requests);
    }

    /**
     * After initialization the callback is returned as is, possibly null. Before it, a non-null
     * wrapper is always returned, even for a null callback, so the group count is released when
     * the request completes. Requests made before setPostInitializationCallback see a null group
     * and are not counted.
     */
    @Nullable ChainedCallback wrapCallback(@Nullable final ChainedCallback chainedCallback) {
        if (m_initComplete) {
            return chainedCallback;
        } else {
            // The group is captured at wrap time, so a later call to setPostInitializationCallback
            // does not change which group this request releases.
            final RequestGroup requestGroup = m_postInitRequestGroup;
            if (requestGroup != null) {
                requestGroup.addRequest();
            }

            return new ChainedCallback() {
                public void onComplete() {
                    if (chainedCallback != null) {
                        chainedCallback.onComplete();
                    }
                    if (requestGroup != null) {
                        requestGroup.completeRequest();
                    }
                }
            };
        }
    }


    @NotNull
    public String[] getAdvisories() {
        return m_normalRequestManager.getAdvisories();
    }

    public ComponentContext getComponentContext() {
        return m_context;
    }

    @NotNull
    public CommanderRequestFactory getRequestFactory() {
        return m_normalRequestManager.getRequestFactory();
    }

    public void setComponentContext(ComponentContext componentContext) {
        m_context = componentContext;
        if (m_normalRequestManager instanceof HasComponentContext) {
            ((HasComponentContext) m_normalRequestManager).setComponentContext(componentContext);
        }
        if (m_timeQueryRequestManager instanceof HasComponentContext) {
            ((HasComponentContext)m_timeQueryRequestManager).setComponentContext(componentContext);
        }
    }

    /**
     * Releases the group's initial count of one; if no counted request is still pending, this
     * triggers the post-initialization callback.
     */
    public void setInitComplete() {
        m_initComplete = true;
        if (m_postInitRequestGroup != null) {
            m_postInitRequestGroup.completeRequest();
        }
    }

    public void setPostInitializationCallback(final ChainedCallback chainedCallback) {
        // The group starts at one, standing for initialization itself. For example, two requests
        // before init raise it to 3, both completing lower it to 1, and setInitComplete brings it
        // to 0, running the callback. The field is read inside onComplete, so it is set afterwards
        // without harm.
        m_postInitRequestGroup = new RequestGroup(1, new ChainedCallback() {

            public void onComplete() {
                if (m_postInitCallback != null) {
                    m_postInitCallback.onComplete();
                }
            }
        });
        m_postInitCallback = chainedCallback;
    }

    /**
     * Counts outstanding work and runs its callback when a decrement brings the count to exactly
     * zero.
     */
    private static class RequestGroup {
        private int m_requestCount;
        private final ChainedCallback m_completionCallback;

        RequestGroup(int requestCount, ChainedCallback completionCallback) {
            m_requestCount = requestCount;
            m_completionCallback = completionCallback;
        }

        void addRequest() {
            m_requestCount += 1;
        }

        void completeRequest() {
            m_requestCount -= 1;
            if (m_requestCount == 0 && m_completionCallback != null) {
                m_completionCallback.onComplete();
            }
        }
    }
}
