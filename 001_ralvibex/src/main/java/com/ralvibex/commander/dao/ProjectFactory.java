package com.ralvibex.commander.dao;

import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.ProjectImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes projects.
 */
public class ProjectFactory {
    @Lazywired
    private Dao m_dao;

    @NotNull
    public Project create(@NotNull String name) {
        return m_dao.store(new ProjectImpl(name));
    }

    @Nullable
    public Project findByName(@NotNull String name) {
        return (Project) m_dao.criteria(ProjectImpl.class).add(Restrictions.eq("name", name)).uniqueResult();
    }

    /**
     * @throws EcException DuplicateProjectName when another project has the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Project project, @NotNull String newName) {
        if (!newName.equals(project.getName()) && findByName(newName) != null) {
            throw EcException.code(ProjectImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Project '%s' already exists", newName).build();
        }
        ((ProjectImpl) project).setName(newName);
    }

    /**
     * Deletes the project with all it contains.
     */
    public void delete(@NotNull Project project) {
        m_dao.delete(project);
    }
}
