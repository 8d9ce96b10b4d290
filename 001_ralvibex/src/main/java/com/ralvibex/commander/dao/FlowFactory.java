package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.EntityLocator;
import com.ralvibex.domain.Flow;
import com.ralvibex.domain.FlowImpl;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes the flows of projects.
 */
public class FlowFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private EntityLocator m_entityLocator;

    /**
     * A new flow of the project, not stored yet.
     */
    @NotNull
    public Flow create(@NotNull Project project, @NotNull String name) {
        return new FlowImpl(project, name);
    }

    @Nullable
    public Flow findByName(@NotNull String projectName, @Nullable String flowName) {
        if (flowName == null) {
            return null;
        }
        return (Flow) m_dao.criteria(FlowImpl.class).createAlias("project", "project")
                .add(Restrictions.eq("project.name", projectName)).add(Restrictions.eq("name", flowName))
                .uniqueResult();
    }

    /**
     * @throws com.ralvibex.errors.EcException when the project has a flow of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Flow flow, @NotNull String newName) {
        m_entityLocator.checkNewName(context, flow, newName);
        ((FlowImpl) flow).setName(newName);
    }

    /**
     * Deletes the flow with its states and their transitions.
     */
    public void delete(@NotNull Flow flow) {
        m_dao.delete(flow);
    }

    /**
     * Whether the project has a flow of the name.
     */
    public boolean exists(@NotNull Project project, @NotNull String name) {
        return m_dao.criteria(FlowImpl.class).add(Restrictions.eq("project", (ProjectImpl) project))
                .add(Restrictions.eq("name", name)).uniqueResult() != null;
    }
}
