/*
 * Parses the batch, then, inside one thread-bound Hibernate session, looks up the caller's session
 * once and turns each request element into an operation context while reserving its place in
 * m_slots; a request that cannot run gets an error in its place at once. run then performs the
 * contexts in the chosen mode, and each finished context calls back into onCompletion, which finds
 * its reserved index through m_slotOf and replaces the placeholder with the rendered result or
 * error. In parallel mode slots are filled from worker threads, so m_slots is read and written
 * under its own lock. The slots are copied into the reply only after run returns, in order,
 * followed by any advisories the contexts collected.
 */
package com.ralvibex.protocol;

import com.ralvibex.domain.Session;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.DomInfosetResult;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetListener;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.operation.ContextFactoryImpl;
import com.ralvibex.operation.Operation;
import com.ralvibex.operation.OperationCallback;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.operation.OperationContextImpl;
import com.ralvibex.queue.ExecuteQueue;
import com.ralvibex.session.Sessions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.SuccessWithResult;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.hibernate.FlushMode;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionImplementor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.orm.hibernate5.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.xml.sax.InputSource;

/**
 * Runs one batch of requests, a {@code <requests>} document, and renders each request's outcome
 * into the {@code <responses>} document, in request order. A request named "foo" runs the bean
 * "fooApiOperation". The batch mode decides how: one after another ("serial", the default), all
 * at once ("parallel"), or in one transaction that any failure rolls back ("single"). The
 * requests of a thread share one Hibernate session, so results can be rendered after their
 * transactions have ended.
 */
public class RequestProcessor implements OperationCallback {
    @NotNull private final BeanFactory m_beans;
    @NotNull private final ContextFactoryImpl m_contextFactory;
    @NotNull private final InfosetStreamer m_infosetStreamer;
    @NotNull private final SessionFactory m_sessionFactory;
    /** Each request's response or error, in request order. */
    @NotNull private final List<Element> m_slots = new ArrayList<>();
    /**
     * Keyed by identity, so only the very context object registered in createContext finds its
     * slot; onCompletion reaches it through getOriginal.
     */
    @NotNull private final Map<OperationContext<?, ?>, Integer> m_slotOf = new IdentityHashMap<>();
    /**
     * Handed to every request context, which may append messages; they all end up in one advisory
     * element after the responses.
     */
    @NotNull private final List<String> m_advisories = new ArrayList<>();

    /**
     * The shared beans are fetched once here and reused by every request of the batch.
     */
    public RequestProcessor(@NotNull BeanFactory beans) {
        m_beans = beans;
        m_contextFactory = beans.getBean(ContextFactoryImpl.class);
        m_infosetStreamer = beans.getBean(InfosetStreamer.class);
        m_sessionFactory = beans.getBean(SessionFactory.class);
    }

    /**
     * @return the {@code <responses>} document
     */
    @NotNull
    public String process(@NotNull String requests) throws InterruptedException {
        Element responses = DocumentHelper.createElement("responses");
        Element root;
        try {
            SAXReader reader = new SAXReader();
            // Any external entity or DTD the document names is read as empty text instead of being
            // loaded.
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            root = reader.read(new StringReader(requests)).getRootElement();
        } catch (DocumentException e) {
            // A batch that does not parse gives a reply with a single error that carries no
            // requestId, and nothing runs.
            responses.add(error(null, EcException.code(ErrorCodes.InvalidXml)
                    .message("The request is not valid XML: %s", e.getMessage()).build()));
            return responses.asXML();
        }
        withSession(() -> {
            // Looked up once, before any request; every request of the batch runs with this same
            // session.
            Session session = findSession(root.attributeValue("sessionId"));
            List<OperationContextImpl<?, ?>> contexts = new ArrayList<>();
            // Only the request children are read; other elements of the envelope are ignored.
            for (Element request : root.elements("request")) {
                OperationContextImpl<?, ?> context = createContext(request, session, root.attributeValue("timeout"));
                if (context != null) {
                    contexts.add(context);
                }
            }
            run(root.attributeValue("mode"), contexts);
        });
        // Parallel workers may still be setting slots through onCompletion, so the copy takes the
        // same lock.
        synchronized (m_slots) {
            m_slots.forEach(slot -> responses.add(slot.createCopy()));
        }
        // The advisory element is added only when some context reported a message.
        if (!m_advisories.isEmpty()) {
            Element advisory = responses.addElement("advisory");
            m_advisories.forEach(message -> advisory.addElement("message").setText(message));
        }
        return responses.asXML();
    }

    /**
     * The context for a request, or null after reporting a request that names no API.
     */
    @Nullable
    private OperationContextImpl<?, ?> createContext(@NotNull Element request, @Nullable Session session,
                                                     @Nullable String timeout) {
        String requestId = request.attributeValue("requestId");
        // The first child element is the call and any further ones are ignored; for example a
        // request holding getProject runs the bean "getProjectApiOperation".
        Element call = request.elements().isEmpty() ? null : request.elements().get(0);
        String bean = (call == null ? "" : call.getName()) + "ApiOperation";
        // An unknown request is answered in its place at once and gets no context, so it never
        // runs and is not in m_slotOf.
        if (call == null || !m_beans.containsBean(bean)) {
            m_slots.add(error(requestId, EcException.code(ErrorCodes.InvalidRequestName)
                    .message("Unknown request '%s'", call == null ? "" : call.getName()).build()));
            return null;
        }
        HashValueMap values = new HashValueMap();
        for (Element argument : call.elements()) {
            // A leaf argument passes its text; an argument with child elements passes a copy of
            // the whole element.
            values.add(argument.getName(), argument.elements().isEmpty() ? argument.getText() : argument.createCopy());
        }
        OperationContextImpl<?, ?> context = m_contextFactory.createRequestContext(
                (Operation<?, ?>) m_beans.getBean(bean), values, session, m_advisories);
        // The envelope's timeout applies to every request; a value that is not a number makes each
        // request an error in its place, and those contexts are dropped unused.
        if (timeout != null) {
            try {
                context.setTimeout(Long.valueOf(timeout));
            } catch (NumberFormatException e) {
                m_slots.add(error(requestId, EcException.code(ErrorCodes.InvalidXml)
                        .message("Invalid timeout '%s'", timeout).build()));
                return null;
            }
        }
        context.setCallback(this);
        Element slot = DocumentHelper.createElement("response");
        slot.addAttribute("requestId", requestId);
        // The index is recorded before the add, so it equals the slot's position: with two slots
        // already present the new one is 2.
        m_slotOf.put(context, m_slots.size());
        // Placeholder holding only the requestId until onCompletion replaces it; if no completion
        // arrives, the reply keeps this empty response.
        m_slots.add(slot);
        return context;
    }

    private void run(@Nullable String mode, @NotNull List<OperationContextImpl<?, ?>> contexts) throws InterruptedException {
        if ("single".equals(mode)) {
            // In single mode one privileged batch operation gets this processor and all the
            // contexts; it uses the first context's session, or none when no request could run.
            OperationContext<?, ?> batch = m_contextFactory.createPrivilegedContext(
                    (Operation<?, ?>) m_beans.getBean("singleTransactionOperation"), null,
                    contexts.isEmpty() ? null : contexts.get(0).getSession());
            batch.addArgument(ArgumentName.requestProcessor, this).addArgument(ArgumentName.requests, contexts);
            Outcome<?> outcome = batch.perform();
            // After a failed batch, each context still without an outcome takes the batch's
            // failure and is rendered as an error; those already rendered keep theirs.
            if (outcome.isError()) {
                for (OperationContextImpl<?, ?> context : contexts) {
                    if (context.getOutcome() == null) {
                        context.setOutcome(castOutcome(outcome));
                        onCompletion(context);
                    }
                }
            }
        } else if ("parallel".equals(mode)) {
            ExecuteQueue queue = m_beans.getBean("apiQueue", ExecuteQueue.class);
            // With no contexts the latch starts at zero and the await returns at once.
            CountDownLatch done = new CountDownLatch(contexts.size());
            for (OperationContextImpl<?, ?> context : contexts) {
                queue.submit(() -> {
                    try {
                        // Each worker binds a session of its own unless its thread already has
                        // one, since Hibernate sessions are per thread.
                        withSession(context::perform);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    } finally {
                        // Counted down in finally so the waiting thread is released however the
                        // request ends.
                        done.countDown();
                    }
                });
            }
            done.await();
        } else {
            // Serial mode performs the requests in order on the calling thread, within the session
            // that process bound.
            for (OperationContextImpl<?, ?> context : contexts) {
                context.perform();
            }
        }
    }

    /**
     * Only widens the outcome's type parameter so the batch failure fits setOutcome; nothing is
     * checked or converted.
     */
    @SuppressWarnings("unchecked")
    private static <R> Outcome<R> castOutcome(@NotNull Outcome<?> outcome) {
        return (Outcome<R>) outcome;
    }

    /**
     * The session of the envelope's session id, as the findSession operation finds it (the invalid
     * session for a malformed id); none when there is no such operation.
     */
    @Nullable
    private Session findSession(@Nullable String sessionId) throws InterruptedException {
        // Without a findSession operation every request runs with a null session.
        if (!m_beans.containsBean("findSessionOperation")) {
            return null;
        }
        OperationContext<?, ?> find = m_contextFactory.createPrivilegedContext(
                (Operation<?, ?>) m_beans.getBean("findSessionOperation"), null, null);
        Outcome<?> outcome = find.addArgument(ArgumentName.envelopeSessionId, sessionId).perform();
        // A failed lookup gives the invalid session rather than null, so the requests still run
        // and see an invalid caller.
        return outcome.isError() ? Sessions.INVALID_SESSION : (Session) outcome.getResult();
    }

    /**
     * Renders the context's outcome into its slot. The fetch profiles the request enabled on the
     * batch's session end with it, so that the next request loads its objects as in a batch of its own.
     */
    @Override
    public void onCompletion(@NotNull OperationContext<?, ?> context) {
        // Runs first, even for a context with no slot; the names are copied into a new list before
        // disabling, because disabling changes the set being read.
        org.hibernate.Session session = m_sessionFactory.getCurrentSession();
        new ArrayList<>(((SessionImplementor) session).getLoadQueryInfluencers().getEnabledFetchProfileNames())
                .forEach(session::disableFetchProfile);
        Integer index = m_slotOf.get(((OperationContextImpl<?, ?>) context).getOriginal());
        // A context that was not registered by createContext has no slot, and nothing is rendered
        // for it.
        if (index == null) {
            return;
        }
        String requestId = m_slots.get(index).attributeValue("requestId");
        Outcome<?> outcome = context.getOutcome();
        Element slot;
        // A missing outcome counts as success and renders an empty result, because render passes a
        // null result to the streamer.
        if (outcome == null || !outcome.isError()) {
            slot = DocumentHelper.createElement("response");
            slot.addAttribute("requestId", requestId);
            try {
                render(slot, outcome);
            } catch (EcException e) {
                // What fails while the result is rendered, such as a value's expansion, is the answer.
                slot = error(requestId, e);
            }
        } else {
            slot = error(requestId, outcome.getFailure());
        }
        synchronized (m_slots) {
            m_slots.set(index, slot);
        }
    }

    /**
     * Forgets what was rendered, for a batch that runs again.
     */
    @Override
    public void reset() {
        synchronized (m_slots) {
            // Only the slots of contexts that ran are blanked, keeping their requestIds; errors
            // from createContext stay, since those requests never run again.
            Set<Integer> requestSlots = new HashSet<>(m_slotOf.values());
            for (int index = 0; index < m_slots.size(); index++) {
                Element slot = m_slots.get(index);
                if (requestSlots.contains(index)) {
                    m_slots.set(index, DocumentHelper.createElement("response")
                            .addAttribute("requestId", slot.attributeValue("requestId")));
                }
            }
        }
    }

    private void render(@NotNull Element response, @Nullable Outcome<?> outcome) {
        Object result = outcome == null ? null : outcome.getResult();
        // A result that is already a DOM node has its children copied as they stand, and no view
        // or listener applies.
        if (result instanceof DomInfosetResult) {
            ((DomInfosetResult) result).getNode().elements().forEach(child -> response.add(child.createCopy()));
            return;
        }
        InfosetContextBuilder builder = InfosetContextBuilder.create().toElement(response);
        // Only a success that carries a result can narrow the rendering with a view or pass a
        // listener.
        if (outcome instanceof SuccessWithResult) {
            Class<?> view = ((SuccessWithResult<?>) outcome).getView();
            InfosetListener listener = ((SuccessWithResult<?>) outcome).getListener();
            if (view != null) {
                builder.view(view);
            }
            if (listener != null) {
                builder.listener(listener);
            }
        }
        try {
            m_infosetStreamer.process(builder.build(), result);
        } catch (InterruptedException e) {
            // An interrupted render keeps whatever was streamed so far and restores the interrupt
            // flag for the caller.
            Thread.currentThread().interrupt();
        }
    }

    @NotNull
    private static Element error(@Nullable String requestId, @Nullable EcException failure) {
        Element error = DocumentHelper.createElement("error");
        if (requestId != null) {
            error.addAttribute("requestId", requestId);
        }
        if (failure != null) {
            error.addElement("code").setText(failure.getErrorCode().getCode());
            // String.valueOf writes a null message as the text "null" rather than failing.
            error.addElement("message").setText(String.valueOf(failure.getSimpleMessage()));
            if (failure.getLocation() != null) {
                error.addElement("where").setText(failure.getLocation());
            }
            if (failure.getCause() != null) {
                error.addElement("details").setText(String.valueOf(failure.getCause()));
            }
        }
        return error;
    }

    /**
     * Like Runnable but allowed to throw InterruptedException, so perform and the batch setup can
     * be passed in directly.
     */
    private interface Work {
        void run() throws InterruptedException;
    }

    /**
     * Runs the work with a Hibernate session bound to the thread, unless one already is. The
     * session writes only in the read-write transactions, which flush it: a read-only one leaves
     * what it changes for its result unwritten.
     */
    private void withSession(@NotNull Work work) throws InterruptedException {
        // A session already bound to the thread, as on the outer call from process, is reused and
        // left open for its owner to close.
        if (TransactionSynchronizationManager.hasResource(m_sessionFactory)) {
            work.run();
            return;
        }
        org.hibernate.Session session = m_sessionFactory.openSession();
        // MANUAL flush mode keeps Hibernate from writing changes on its own before a query or at
        // close.
        session.setHibernateFlushMode(FlushMode.MANUAL);
        TransactionSynchronizationManager.bindResource(m_sessionFactory, new SessionHolder(session));
        try {
            work.run();
        } finally {
            // Unbound before the close and always in finally, so no closed session stays bound to
            // a pooled thread.
            TransactionSynchronizationManager.unbindResource(m_sessionFactory);
            session.close();
        }
    }
}
