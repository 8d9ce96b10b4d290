/*
 * A form panel of a procedure's parameters, which runs that procedure. doInit builds the widgets
 * and sends a getFormalParameters request; its answer fills the form through setFormalParameters.
 * The Run button checks the form and then sends a runProcedure request with the form's values.
 * m_status is the single line that every step writes its progress or error into. m_form is created
 * in doInit, so the ParameterPanel methods must not be called before it.
 */
package com.ralvibex.commander.gwt.example.client;

import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.requests.RunProcedureRequest;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.FormalParameterListCallback;
import com.ralvibex.commander.client.responses.RunProcedureResponse;
import com.ralvibex.commander.client.responses.RunProcedureResponseCallback;
import com.ralvibex.commander.gwt.client.ComponentBase;
import com.ralvibex.commander.gwt.client.ui.FormBuilder;
import com.ralvibex.commander.gwt.client.ui.ParameterPanel;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Shows a text box for each formal parameter of the procedure that the component context names
 * ("projectName", "procedureName"), as the server gives them, and runs the procedure with the values
 * entered once every required one is filled. The status line shows the job or the server's error.
 */
public class RunProcedureComponent extends ComponentBase implements ParameterPanel {
    /**
     * Holds the parameter rows. validate, getValues and setActualParameters all pass through to
     * it.
     */
    private FormBuilder m_form;
    private final Label m_status = new Label();

    @Override
    public Widget doInit() {
        m_form = getUIFactory().createFormBuilder();
        // The example page test finds the status line by this id, and the Run button by "run".
        m_status.getElement().setId("status");
        final Button run = new Button("Run", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                run();
            }
        });
        run.getElement().setId("run");
        final VerticalPanel panel = new VerticalPanel();
        panel.add(new Label(getParameter("projectName") + " / " + getParameter("procedureName")));
        panel.add(m_form.asWidget());
        panel.add(run);
        panel.add(m_status);

        // The panel is returned before the parameters arrive; the rows appear when the answer
        // comes.
        doRequest(getRequestFactory().createGetFormalParametersRequest()
                .setProjectName(getParameter("projectName"))
                .setProcedureName(getParameter("procedureName"))
                .setCallback(new FormalParameterListCallback() {
                    @Override
                    public void handleResponse(List<FormalParameter> response) {
                        setFormalParameters(response);
                    }

                    @Override
                    public void handleError(@NotNull CommanderError error) {
                        showError(error);
                    }
                }));
        return panel;
    }

    /**
     * Runs the procedure with the values entered, unless a required one is empty.
     */
    private void run() {
        // If the check fails, nothing is sent, and the page test checks that no request was
        // posted.
        if (!validate()) {
            m_status.setText("Fill in the required parameters.");
            return;
        }
        final RunProcedureRequest request = getRequestFactory().createRunProcedureRequest()
                .setProjectName(getParameter("projectName"))
                .setProcedureName(getParameter("procedureName"));
        // Every form value is sent, defaults included. The example's tag goes with v1 even when
        // left untouched.
        for (Map.Entry<String, String> value : getValues().entrySet()) {
            request.addActualParameter(value.getKey(), value.getValue());
        }
        request.setCallback(new RunProcedureResponseCallback() {
            @Override
            public void handleResponse(RunProcedureResponse response) {
                m_status.setText("Job " + response.getJobId() + " started.");
            }

            @Override
            public void handleError(@NotNull CommanderError error) {
                showError(error);
            }
        });
        // "Running..." shows until the callback replaces it with the job or the error.
        m_status.setText("Running...");
        doRequest(request);
    }

    private void showError(@NotNull CommanderError error) {
        // Errors show as "code: message", for example "NoSuchLicense: ..." in the page test.
        m_status.setText(error.getCode() + ": " + error.getMessage());
    }

    @Override
    public boolean validate() {
        return m_form.validate();
    }

    @Override
    public Map<String, String> getValues() {
        return m_form.getValues();
    }

    @Override
    public void setActualParameters(Collection<ActualParameter> actualParameters) {
        // Each actual parameter fills the field of the same name.
        for (ActualParameter actualParameter : actualParameters) {
            m_form.setValue(actualParameter.getName(), actualParameter.getValue());
        }
    }

    /**
     * One row a parameter, in the server's order: its name, a text box holding its default value,
     * and its description.
     */
    @Override
    public void setFormalParameters(Collection<FormalParameter> formalParameters) {
        // Old rows are removed first, so a second call replaces the rows instead of adding to
        // them.
        m_form.removeAllRows();
        for (FormalParameter formalParameter : formalParameters) {
            // A null isRequired counts as not required. The parameter name is passed both in the
            // second and the fourth place, and the page test finds each text box by that name.
            m_form.addRow(Boolean.TRUE.equals(formalParameter.isRequired()), formalParameter.getName(),
                    formalParameter.getDescription(), formalParameter.getName(), formalParameter.getDefaultValue(),
                    new TextBox());
        }
    }
}
