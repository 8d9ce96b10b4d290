/*
 * Runs a tracked-flag propagation check over a project and, if it passes, reports the newest
 * change-history revision id. perform streams the project through the infoset streamer's Export
 * view with a ValidateTrackedFlagPropagationListener attached, then reads that listener's success
 * flag. A failed check yields a null result. A passed check yields the highest revision id, or
 * null when there is none or it is negative.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.dao.ProjectArguments;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ValidateTrackedFlagPropagationListener;
import com.ralvibex.infoset.InfosetContext;
import com.ralvibex.infoset.InfosetContextBuilder;
import com.ralvibex.infoset.InfosetStreamer;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Outcome;
import com.ralvibex.util.SuccessWithResult;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class ValidateProjectTrackedFlagPropagationSerializableOperation
        extends AbstractProjectOperation<ProjectArguments, Integer> {

    public ValidateProjectTrackedFlagPropagationSerializableOperation() {
        super(ProjectArguments.class);
    }

    @Lazywired
    private Dao m_dao;

    @Lazywired
    private InfosetStreamer m_infosetStreamer;

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, isolation = Isolation.SERIALIZABLE, readOnly = true)
    public void perform(@NotNull OperationContext<ProjectArguments, Integer> context)
            throws InterruptedException
    {
        super.perform(context);

        ProjectArguments args = context.getArguments();
        Project project = m_entityLocator.load(context);

        ValidateTrackedFlagPropagationListener validateTrackedFlagPropagationListener =
                new ValidateTrackedFlagPropagationListener();

        // The walk runs inside withoutFlushing; the listener accumulates the verdict that is read
        // after it returns.
        m_dao.withoutFlushing(() -> {
            InfosetContext infosetContext = InfosetContextBuilder.create()
                    .view(InfosetViews.Export.class)
                    .listener(validateTrackedFlagPropagationListener)
                    .build();

            m_infosetStreamer.process(infosetContext, project);

            return true;
        });

        if (!validateTrackedFlagPropagationListener.getSuccess()) {
            // A failed check is still a success outcome, with null as its result.
            context.setOutcome(new SuccessWithResult<Integer>(null));
        } else {
            // Descending order with one row gives the highest revision id; the comment tags the
            // SQL statement.
            Object result = m_dao.createSQLQuery("SELECT id FROM ec_change_history_revision ORDER BY id DESC")
                    .setMaxResults(1)
                    .setComment("ValidateProjectTrackedFlagPropagationSerializableOperation.perform")
                    .uniqueResult();

            if (result != null) {
                // A BigDecimal id is converted to int.
                if (result.getClass().equals(BigDecimal.class)) {
                    // intValueExact throws ArithmeticException if the value has a fractional part
                    // or exceeds int range; a value of 42 becomes 42.
                    result = ((BigDecimal) result).intValueExact();
                }

                assert Integer.class.isAssignableFrom(result.getClass());

                // A negative id, such as -1, is reported as null, the same as an empty table.
                if ((Integer) result < 0) {
                    result = null;
                }
            }

            context.setOutcome(new SuccessWithResult<Integer>((Integer) result));
        }
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
