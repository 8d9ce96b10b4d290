/*
 * Manages the formal parameters of parameter containers such as procedures and processes, keeping
 * each container's list ordered by a 1-based order index. A lookup made in a procedure step's
 * scope resolves against that step's procedure. Creation appends the parameter after the current
 * highest index, and moving one renumbers the whole list from 1. Deletion first detaches the
 * parameter from the steps that use it, through the procedure factory for a procedure or through
 * each step for a process, and then removes it from its container.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.DefaultEntityFactory;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.FormalParameter;
import com.ralvibex.domain.FormalParameterContainer;
import com.ralvibex.domain.FormalParameterImpl;
import com.ralvibex.domain.Named;
import com.ralvibex.domain.Procedure;
import com.ralvibex.domain.ProcedureStep;
import com.ralvibex.domain.Process;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, orders, renames and deletes formal parameters. A step names the parameters of its
 * procedure, which may be attached to it.
 */
public class FormalParameterFactory extends DefaultEntityFactory<FormalParameter> {
    /**
     * Kept as well as being passed to the superclass, so that create can assign keys.
     */
    @NotNull private final Dao m_dao;
    /**
     * Resolved lazily; only delete uses it, and only for procedure containers.
     */
    @Lazywired
    private ProcedureFactory m_procedureFactory;

    public FormalParameterFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.formalParameter, dao, systemObjectFactory);
        m_dao = dao;
    }

    @Nullable
    @Override
    public FormalParameter find(@Nullable Entity container, @NotNull Object value) {
        // A step stands for its procedure, so a name given in a step's scope finds the procedure's
        // parameter; any other container passes unchanged.
        Entity owner = container instanceof ProcedureStep ? ((ProcedureStep) container).getProcedure() : container;
        // Only String values are looked up in the container itself; other values, or a container
        // that holds no parameters, go to the generic lookup.
        return owner instanceof FormalParameterContainer && value instanceof String
                ? ((FormalParameterContainer) owner).getFormalParameter((String) value) : super.find(owner, value);
    }

    /**
     * A new parameter, last in the container's order, with its key; it is stored with its container.
     */
    @NotNull
    public FormalParameter create(@NotNull FormalParameterContainer container, @NotNull String name) {
        FormalParameterImpl formal = new FormalParameterImpl(container, name);
        // The key is assigned up front, so the parameter has its id before it joins the container.
        m_dao.assignKey(formal);
        Integer max = getMaxOrderIndex(container);
        // An empty container gives 1; otherwise the index is one past the highest, so indices 1, 2
        // and 5 give 6, and gaps are not filled.
        formal.setOrderIndex(max == null ? 1 : max + 1);
        container.getFormalParameters().add(formal);
        return formal;
    }

    /**
     * The highest order index of the container's parameters, or null when it has none.
     */
    @Nullable
    public Integer getMaxOrderIndex(@NotNull FormalParameterContainer container) {
        // Each parameter is cast to FormalParameterImpl to read its index; the max of an empty
        // stream is empty, which gives null.
        return container.getFormalParameters().stream().map(formal -> ((FormalParameterImpl) formal).getOrderIndex())
                .max(Integer::compare).orElse(null);
    }

    /**
     * Moves the parameter to the position (from 1), renumbering the others in their order.
     */
    public void setOrderIndex(@NotNull FormalParameterContainer container, @NotNull FormalParameter formal,
                              @NotNull Integer orderIndex) {
        List<FormalParameter> formals = new ArrayList<>(container.getFormalParameters());
        // The list is sorted by current index. The parameter is then removed and put back at
        // orderIndex - 1, capped at the end. Moving A among A, B, C, D to 3 gives B, C, A, D, and
        // 9 puts it last. An index below 1 makes add throw IndexOutOfBoundsException.
        formals.sort((a, b) -> Integer.compare(((FormalParameterImpl) a).getOrderIndex(), ((FormalParameterImpl) b).getOrderIndex()));
        formals.remove(formal);
        formals.add(Math.min(orderIndex - 1, formals.size()), formal);
        // Every parameter is renumbered 1 to n by its new place, which also closes earlier gaps.
        for (int index = 0; index < formals.size(); index++) {
            ((FormalParameterImpl) formals.get(index)).setOrderIndex(index + 1);
        }
        // The container's collection is rebuilt in the new order, so iterating over it follows the
        // indices.
        container.getFormalParameters().clear();
        container.getFormalParameters().addAll(formals);
    }

    /**
     * @throws EcException DuplicateParameterName when the container has a parameter of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull FormalParameter formal, @NotNull String newName) {
        FormalParameterContainer container = ((FormalParameterImpl) formal).getContainer();
        // Keeping the same name is allowed; a conflict arises only when another parameter already
        // has newName. Names are compared exactly, case included.
        if (!newName.equals(formal.getName()) && container.getFormalParameter(newName) != null) {
            throw EcException.code(ErrorCodes.DuplicateParameterName)
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Formal parameter '%s' already exists in %s '%s'", newName,
                            container.getEntityType().getName(), ((Named) container).getName())
                    .build();
        }
        ((FormalParameterImpl) formal).setName(newName);
    }

    /**
     * Deletes the parameter, detached from every step of its procedure or process.
     */
    public void delete(@NotNull FormalParameter formal) {
        FormalParameterContainer container = ((FormalParameterImpl) formal).getContainer();
        // For a procedure, its steps lose the attachment through the procedure factory. For a
        // process, each step detaches the parameter by name. Steps of other container kinds are
        // not touched.
        if (container instanceof Procedure) {
            m_procedureFactory.detachParameterFromAllSteps(formal);
        } else if (container instanceof Process) {
            ((Process) container).getProcessSteps().forEach(step -> step.detachParameter(formal.getName()));
        }
        container.getFormalParameters().remove(formal);
    }
}
