package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.FormalParameter;

import java.util.Collection;
import java.util.Map;

/**
 * A panel representing a set of parameters.
 *
 */
public interface ParameterPanel
{
    /**
     * Determines if the input tied to this panel is valid.
     *
     * @return <tt>true</tt> if the input is valid
     */
    public boolean validate();

    /**
     * Maps parameter names to their current input values. ParameterPanelLoader copies this map
     * into hidden form inputs on submit.
     */
    public Map<String, String> getValues();
    /**
     * May be called more than once: with hidden-form values, with server results, or with stored
     * configuration values.
     */
    public void setActualParameters(Collection<ActualParameter> actualParameters);
    public void setFormalParameters(Collection<FormalParameter> formalParameters);
}
