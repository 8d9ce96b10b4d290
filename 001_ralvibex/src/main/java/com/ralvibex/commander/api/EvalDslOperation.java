/*
 * Serves POST /server/dsl by evaluating a DSL script, or by returning grammar help text when the
 * describe flag is set, and stores the result as the operation's outcome. While it runs, the
 * transaction aspect is switched off. If no transaction is already open, one is begun here,
 * committed after the outcome is set and closed in the finally block, which also restores the
 * aspect's earlier enabled state. Strings come back as string values, annotated objects as they
 * are, and other non-null objects as pretty-printed JSON.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.dao.DslEvaluator;
import com.ralvibex.dao.DslGrammarGenerator;
import com.ralvibex.domain.StringValueResult;
import com.ralvibex.infoset.InfosetClass;
import com.ralvibex.infoset.InfosetClassImpl;
import com.ralvibex.operation.ApiOperationSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.transaction.TransactionAspect;
import com.ralvibex.transaction.TransactionHelper;
import com.ralvibex.transaction.TransactionState;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.ExceptionUtil;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Evaluates an ElectricCommander DSL script.",
        wrap = true,
        auxArgs = "dslFile")
@RestMapping(resource = "server",
        value = "/server/dsl",
        method = HttpMethod.POST)
public class EvalDslOperation
        extends ApiOperationSupport<DslArguments, Object> {
    @Lazywired
    private DslEvaluator m_dslEvaluator;
    @Lazywired
    private DslGrammarGenerator m_dslGrammarGenerator;
    @Lazywired
    private ObjectMapper m_objectMapper;
    @Lazywired
    private TransactionAspect m_transactionAspect;
    @Lazywired
    private TransactionHelper m_transactionHelper;
    @Lazywired
    private TransactionState m_transactionState;

    public EvalDslOperation() {
        super(DslArguments.class);
    }

    @Override
    @Transactional(propagation = Propagation.SUPPORTS)
    public void perform(@NotNull OperationContext<DslArguments, Object> context)
            throws InterruptedException {
        super.perform(context);

        // The value returned here is kept so the finally block can put the aspect back to the
        // state it was in before this call.
        boolean enabled = m_transactionAspect.setEnabled(false);
        // Only a call that finds no open transaction owns one; a call made inside an existing
        // transaction reuses it and neither commits nor closes it.
        boolean startTransaction = !m_transactionState.inTransaction();

        try {
            if (startTransaction) {
                m_transactionHelper.begin("EvalDsl");
            }

            DslArguments args = context.getArguments();
            boolean describeDSL = ConvertUtil.unbox(args.isDescribe());

            Object result;
            if (describeDSL) {
                result = m_dslGrammarGenerator.helpText(args.getDsl());
            }
            else {
                String sessionPassword = args.getSessionPassword();
                result = m_dslEvaluator.eval(context,
                        args.getDsl(),
                        args.getParameters(),
                        ConvertUtil.unbox(args.isDebug()),
                        sessionPassword,
                        args.getServerLibraryPath());
            }

            // If result is an infoset,
            // return it directly.
            // Convert other types to json+string.
            // For POJO, use default XML infoset format.
            if (result instanceof String) {
                result = new StringValueResult(result.toString());
            }
            else if (result != null) {
                // Non-String, non-null

                InfosetClass infoset = new InfosetClassImpl(result);
                // Objects whose class carries infoset annotations stay as they are for the normal
                // marshalling. Others are serialized with Jackson, with empty beans allowed, so an
                // object with no properties gives {} instead of an error.
                if (!infoset.isAnnotated()) {
                    // If we're not doing normal XML infoset marshalling,
                    // return JSON for convenience.
                    ObjectWriter ow = m_objectMapper.writer()
                            .without(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                            .withDefaultPrettyPrinter();
                    try {
                        result = new StringValueResult(ow.writeValueAsString(result));
                    }
                    catch (JsonProcessingException e) {
                        // A serialization error is rethrown wrapped, which skips the commit; the
                        // finally block still closes the transaction.
                        throw ExceptionUtil.wrap(e);
                    }
                }
            }

            context.setOutcome(new SuccessWithResult(result));

            // The commit comes only after the outcome is set, so an exception thrown earlier
            // leaves the transaction uncommitted when it is closed.
            if (startTransaction) {
                m_transactionHelper.commit();
            }
        }
        finally {
            if (startTransaction) {
                m_transactionHelper.close();
            }

            m_transactionAspect.setEnabled(enabled);
        }
    }
}
