package com.ralvibex.commander.gwt.example.client;

import com.ralvibex.commander.gwt.client.Component;
import com.ralvibex.commander.gwt.client.ComponentBaseFactory;
import com.ralvibex.commander.gwt.client.ComponentContext;

import org.jetbrains.annotations.NotNull;

/**
 * The example plugin component's entry point: a parameter panel for a procedure, run with the
 * values entered.
 */
public class RunProcedureFactory extends ComponentBaseFactory {
    @NotNull
    @Override
    protected Component createComponent(final ComponentContext context) {
        return new RunProcedureComponent();
    }
}
