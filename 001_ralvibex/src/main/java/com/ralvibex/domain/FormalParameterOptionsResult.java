/*
 * Builds a list of parameter options, each a value with a display string, through chained add
 * calls.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;
import com.ralvibex.infoset.InfosetType;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.Nullable;

@InfosetType(unwrap = true, description = "Options available for the parameter as a list of elements with " +
        "displayName and value.")
public class FormalParameterOptionsResult {
    /**
     * Starts empty and is never reassigned, so getOptions always returns this same list.
     */
    private final Collection<ParameterOption> m_options = new ArrayList<ParameterOption>();

    /**
     * Hands ParameterOption the display string first and the value second, the reverse of this
     * method's order; returns this, so add("1","One").add("2","Two") yields two options.
     */
    public FormalParameterOptionsResult add(String value, String displayString) {
        getOptions().add(new ParameterOption(displayString, value));
        return this;
    }

    @Infoset(unwrap = true)
    @Nullable
    public Collection<ParameterOption> getOptions() {
        return m_options;
    }
}
