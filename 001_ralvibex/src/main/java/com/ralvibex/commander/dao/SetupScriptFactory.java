package com.ralvibex.commander.dao;

import com.ralvibex.dao.Dao;
import com.ralvibex.domain.SetupScript;
import com.ralvibex.util.Lazywired;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes and finds the records of the setup scripts that ran.
 */
public class SetupScriptFactory {
    @Lazywired
    private Dao m_dao;

    /**
     * A new record of the script, not yet stored.
     */
    @NotNull
    public SetupScript create(@NotNull String name) {
        return new SetupScript(name);
    }

    @Nullable
    public SetupScript findByName(@NotNull String name) {
        return (SetupScript) m_dao.criteria(SetupScript.class).add(Restrictions.eq("name", name)).uniqueResult();
    }
}
