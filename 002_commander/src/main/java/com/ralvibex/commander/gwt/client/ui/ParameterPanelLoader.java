/*
 * Fills a ParameterPanel with formal and actual parameters from Commander, and exposes the panel
 * to page JavaScript for form submission. load gathers context from GET parameters, context
 * parameters and meta tags. It builds a formal-parameters request plus up to two actual-parameter
 * requests and sends them as one batch; each success callback hands its result to m_panel.
 * register wraps a panel in a ParameterTableRegistrationHook published under
 * window.ParameterTableHandles, and the lifecycle methods add or clear that entry. So register
 * must run before onReveal, onHide or onUnbind. A valid submit writes the panel's values into the
 * page as hidden inputs.
 */
package com.ralvibex.commander.gwt.client.ui;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.client.domain.ActualParameter;
import com.ralvibex.commander.client.domain.FormalParameter;
import com.ralvibex.commander.client.domain.Property;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.requests.CommanderRequest;
import com.ralvibex.commander.client.requests.GetActualParametersRequest;
import com.ralvibex.commander.client.requests.GetFormalParametersRequest;
import com.ralvibex.commander.client.requests.GetPropertiesRequest;
import com.ralvibex.commander.client.responses.ActualParameterListCallback;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.CommanderErrorHandler;
import com.ralvibex.commander.client.responses.DefaultPropertySheetCallback;
import com.ralvibex.commander.client.responses.FormalParameterListCallback;
import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.BrowserContext;
import com.ralvibex.commander.gwt.client.HasPresenterHandlers;
import com.ralvibex.commander.gwt.client.util.Log;
import com.ralvibex.commander.gwt.client.util.PropertyPathHelper;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ParameterPanelLoader implements CommanderErrorHandler, ParameterPanelProcessor,
                                          HasPresenterHandlers
{
    /**
     * Receives debug traces of each request and response, plus errors routed through handleError.
     */
    private Log m_log;
    private CommanderRequestManager m_requestManager;
    /**
     * Target of each success callback: formal parameters, actual parameters and form-copied values
     * are all pushed into this panel.
     */
    private ParameterPanel m_panel;
    /**
     * Set only by register and null until then, so the lifecycle methods that use it need register
     * to have run.
     */
    private ParameterTableRegistrationHook m_parameterTableRegistrationHook;

    /**
     * Leaves log, request manager and panel unset, so load and getValues need the three-argument
     * constructor. register and the lifecycle hooks use none of those fields.
     */
    public ParameterPanelLoader()
    {
    }

    public ParameterPanelLoader(ParameterPanel panel, Log log, CommanderRequestManager requestManager)
    {
        m_log = log;
        m_requestManager = requestManager;
        m_panel = panel;
    }

    /**
     * Logs the error. The actual-parameter callback and the formal-parameter errors that are not
     * ignored route here, and the property-sheet callback is built with this object.
     */
    @Override
    public void handleError(CommanderError error)
    {
        m_log.error(error);
    }

    /**
     * Reads the configurationPath and configurationName GET parameters and builds both context
     * maps from the current page, then delegates to the full overload.
     */
    public void load(@Nullable ChainedCallback callback)
    {
        BrowserContext context = BrowserContext.getInstance();

        String propertyPathToActuals = context.getGetParameter("configurationPath");
        String configurationNameForActuals = context.getGetParameter("configurationName");

        load(getFormalsContextMap(), getActualsContextMap(), propertyPathToActuals, configurationNameForActuals, callback);
    }

    /**
     * Builds and sends one batch of requests. The formals request always comes first. An actuals
     * request is added only when createActualParametersRequest returns one, and a property-sheet
     * request is added when a property path is known. Example: configurationName set without
     * configurationPath gives a formals request and a property-sheet request. A
     * getActualParameters request joins them only if the form copy yielded nothing and the actuals
     * context is non-empty.
     */
    public void load(@NotNull Map<String, String> formalsContextMap, @NotNull Map<String,String > actualsContextMap,
                     String propertyPathToActuals, String configurationNameForActuals,
                     @NotNull ChainedCallback callback)
    {
        // Without a formal-parameter source, nothing is built or sent: the form copy and actuals
        // lookups are skipped, and the callback is not handed to the request manager.
        if (formalsContextMap.isEmpty()) {
            return;
        }

        Collection<CommanderRequest<?>> requests = new ArrayList<CommanderRequest<?>>();

        CommanderRequest<?> formalsRequest = createFormalParametersRequest(formalsContextMap);

        if (m_log.isDebugEnabled()) {
            m_log.debug("Issuing Commander request: " + formalsRequest);
        }

        requests.add(formalsRequest);

        // May already push form-copied values into m_panel and return null, or return null when no
        // actuals context exists.
        CommanderRequest<?> actualsRequest = createActualParametersRequest(actualsContextMap);

        if (actualsRequest != null) {
            if (m_log.isDebugEnabled()) {
                m_log.debug("Issuing Commander request: " + actualsRequest);
            }

            requests.add(actualsRequest);
        }

        // A configuration name alone becomes a path that PropertyPathHelper builds from the fixed
        // tokens followed by that name.
        if (StringUtil.isEmpty(propertyPathToActuals) && !StringUtil.isEmpty(configurationNameForActuals)) {
            propertyPathToActuals = PropertyPathHelper.propertyPathifyTokens(Arrays.asList("", "myUser", "userSettings",
                    "jobConfigurations", configurationNameForActuals));
        }

        // Added on top of any getActualParameters request; when both are sent, both callbacks pass
        // a list to m_panel.setActualParameters.
        if (!StringUtil.isEmpty(propertyPathToActuals)) {
            actualsRequest = createPropertySheetActualsRequest(propertyPathToActuals);

            if (m_log.isDebugEnabled()) {
                m_log.debug("Issuing Commander request: " + actualsRequest);
            }

            requests.add(actualsRequest);
        }

        // The caller's callback goes to the request manager together with the whole batch.
        m_requestManager.doRequest(callback, requests);
    }

    @Override
    public void onBind()
    {
        // ignore
    }

    /**
     * Clears this loader's entry in window.ParameterTableHandles while hidden; onReveal publishes
     * it again under the same instance id.
     */
    @Override
    public void onHide()
    {
        m_parameterTableRegistrationHook.unregisterCallback();
    }

    @Override
    public void onReset()
    {
        // ignore
    }

    @Override
    public void onReveal()
    {
        m_parameterTableRegistrationHook.registerCallback();
    }

    @Override
    public void onUnbind()
    {
        // Clears the entry the same way as onHide; only a later onReveal publishes it again.
        m_parameterTableRegistrationHook.unregisterCallback();
    }

    /**
     * Replaces any earlier hook, and an earlier hook's entry stays on window under its own id. The
     * new hook's constructor registers at once. onSubmit and validate both just call
     * parameterPanel.validate; the hook itself writes the form after a successful onSubmit.
     */
    @Override
    public void register(@NotNull final ParameterPanel parameterPanel)
    {
        m_parameterTableRegistrationHook = new ParameterTableRegistrationHook(new ParameterTableSubmitHandler() {
            @Override
            public boolean onSubmit()
            {
                return parameterPanel.validate();
            }

            @Override
            public boolean validate()
            {
                return parameterPanel.validate();
            }

            @Override
            public Map<String, String> getParameters()
            {
                return parameterPanel.getValues();
            }
        });
    }

    /**
     * Passes the Java map to the page-level copyForm function; any entries left in the map are
     * treated as actual values already on the page.
     */
    private native void copyFormToMap(Map<String, String> formMap) /*-{
        $wnd.copyForm (formMap);
    }-*/;

    /**
     * Prefers values already on the page. If copyFormToMap yields entries, each becomes a
     * SimpleActualParameter, the panel is set at once and null is returned. Otherwise a
     * getActualParameters request is built from the context map, or null is returned when that map
     * is empty too. Example: a form copy of {branch=main} sets one actual parameter and sends no
     * server request.
     */
    @Nullable
    private CommanderRequest<?> createActualParametersRequest(@NotNull Map<String, String> getActualsContextMap) 
    {
        final Map<String, String> existingActualsMap = new HashMap<String, String>();
        copyFormToMap(existingActualsMap);

        GetActualParametersRequest request = null;

        if (!existingActualsMap.isEmpty()) {
            Collection<ActualParameter> existingActualsList = new ArrayList<ActualParameter>();
            for (Map.Entry<String, String> actualsEntry : existingActualsMap.entrySet()) {
                existingActualsList.add(new SimpleActualParameter(actualsEntry.getKey(), actualsEntry.getValue()));
            }

            m_panel.setActualParameters(existingActualsList);
        }
        // If there's no data from hidden fields but context parameters are available create a request for
        // data using that context.
        else if (!getActualsContextMap.isEmpty()) {
            GetActualParametersRequest getActualParametersRequest = m_requestManager.getRequestFactory().createGetActualParametersRequest();
            getActualParametersRequest.addParameters(getActualsContextMap);
            // The response list goes to the panel, and errors go to the loader's handleError.
            getActualParametersRequest.setCallback(new ActualParameterListCallback()
            {
                @Override
                public void handleResponse(List<ActualParameter> response)
                {
                    if (m_log.isDebugEnabled()) {
                        m_log.debug("Commander getActualParameters request returned: " + response);
                    }

                    m_panel.setActualParameters(response);
                }

                public void handleError(CommanderError error)
                {
                    ParameterPanelLoader.this.handleError(error);
                }
            });

            request = getActualParametersRequest;
        }

        return request;
    }

    /**
     * Builds the getFormalParameters request from the meta-tag context; the response goes straight
     * to m_panel.setFormalParameters.
     */
    private CommanderRequest<?> createFormalParametersRequest(Map<String, String> args)
    {
        GetFormalParametersRequest formalParametersRequest = m_requestManager.getRequestFactory().createGetFormalParametersRequest();
        formalParametersRequest.addParameters(args);
        formalParametersRequest.setCallback(new FormalParameterListCallback()
        {
            public void handleResponse(List<FormalParameter> response)
            {
                if (m_log.isDebugEnabled()) {
                    m_log.debug("Commander getFormalParameters request returned: " + response);
                }

                m_panel.setFormalParameters(response);
            }

            // Codes starting with NoSuch, or exactly equal to MissingArgument, are only
            // debug-logged and leave the panel untouched; any other code goes to handleError.
            // Example: NoSuchProcedure is dropped, while MissingArguments is logged as an error
            // because it neither starts with NoSuch nor matches exactly.
            public void handleError(@NotNull CommanderError error)
            {
                if (error.getCode().startsWith("NoSuch")) {
                    if (m_log.isDebugEnabled()) {
                        m_log.debug("The object containing the formal parameters does not exist: " + 
                                    error.getMessage());
                    }
                }
                else if ("MissingArgument".equals(error.getCode())) {
                    if (m_log.isDebugEnabled()) {
                        m_log.debug("Not enough information was supplied about the " + 
                                    "object containing the formal parameters: " +
                                    error.getMessage());
                    }
                }
                else {
                    ParameterPanelLoader.this.handleError(error);
                }
            }
        });

        return formalParametersRequest;
    }

    /**
     * Fetches the whole property sheet at propertyPath recursively without expansion; the callback
     * rebuilds actual parameters from it.
     */
    private CommanderRequest<?> createPropertySheetActualsRequest(String propertyPath)
    {
        GetPropertiesRequest getPropertiesRequest = m_requestManager.getRequestFactory().createGetPropertiesRequest();
        getPropertiesRequest.setRecurse(true);
        getPropertiesRequest.setExpand(false);
        getPropertiesRequest.setPath(propertyPath);
        getPropertiesRequest.setCallback(new DefaultPropertySheetCallback(this)
        {
            @Override
            public void handleResponse(@NotNull PropertySheet response)
            {
                if (m_log.isDebugEnabled()) {
                    m_log.debug("Commander getProperties request returned: " + response);
                }

                Map<String, Property> properties = response.getProperties();

                List<ActualParameter> actualParameters = new ArrayList<ActualParameter>();

                // Expects a numParameters property and properties actualParameter0 to
                // actualParameterN-1. Any exception, such as a missing or non-numeric
                // numParameters, is swallowed, and the panel gets the entries built so far,
                // possibly none. Example: numParameters 2 reads actualParameter0 and
                // actualParameter1.
                try {
                    Integer numParameters = Integer.parseInt(properties.get("numParameters").getValue());

                    for (int x = 0; x < numParameters; x++) {
                        actualParameters.add(new PropertyActualParameter(properties.get("actualParameter" + x)));
                    }
                }
                catch (Exception e) {
                    // Do nothing
                }

                // Runs even after a failure above, so the panel is handed this list either way.
                m_panel.setActualParameters(actualParameters);
            }
        });

        return getPropertiesRequest;
    }

    public ParameterPanel getPanel()
    {
        return m_panel;
    }

    /**
     * Delegates to the panel, so it needs the constructor that set m_panel.
     */
    public Map<String, String> getValues()
    {
        return m_panel.getValues();
    }

    /**
     * Builds the getActualParameters context from GET and context parameters; a value counts as
     * present when StringUtil.isEmpty is false. jobId is added whenever present. After that, only
     * the first matching branch adds entries, checked in this order: schedule GET pair,
     * workflowName GET parameter, procedure step, schedule, transition definition, transition,
     * state definition. Example: projectName, procedureName and stepName context values, with
     * neither the schedule GET pair nor the workflowName GET parameter, give exactly those three
     * keys.
     */
    @NotNull
    private static Map<String, String> getActualsContextMap()
    {
        Map<String, String> getActualsContextMap = new HashMap<String, String>();

        BrowserContext context = BrowserContext.getInstance();

        String jobId = context.getGetParameter("jobId");
        String getScheduleName = context.getGetParameter("scheduleName");
        String getScheduleProjectName = context.getGetParameter("scheduleProjectName");
        String workflowNameParam = context.getGetParameter("workflowName");

        String projectName = context.getContextParameter("projectName");
        String procedureName = context.getContextParameter("procedureName");
        String stepName = context.getContextParameter("stepName");
        String scheduleName = context.getContextParameter("scheduleName");

        String workflowDefinitionName = context.getContextParameter("workflowDefinitionName");
        String stateDefinitionName = context.getContextParameter("stateDefinitionName");
        String transitionDefinitionName = context.getContextParameter("transitionDefinitionName");

        String workflowName = context.getContextParameter("workflowName");
        String stateName = context.getContextParameter("stateName");
        String transitionName = context.getContextParameter("transitionName");

        if (!StringUtil.isEmpty(jobId)) {
            getActualsContextMap.put("jobId", jobId);
        }

        if (!StringUtil.isEmpty(getScheduleName) && !StringUtil.isEmpty(getScheduleProjectName)) {
            getActualsContextMap.put("projectName", getScheduleProjectName);
            getActualsContextMap.put("scheduleName", getScheduleName);
        }
        else if (!StringUtil.isEmpty(projectName) && !StringUtil.isEmpty(workflowNameParam)
                 && !StringUtil.isEmpty(workflowDefinitionName)) {
            // Also requires the workflowDefinitionName context parameter, but sends only the
            // project and the workflowName GET value.
            getActualsContextMap.put("projectName", projectName);
            getActualsContextMap.put("workflowName", workflowNameParam);
        }
        else if (!StringUtil.isEmpty(stepName) && !StringUtil.isEmpty(procedureName) 
                 && !StringUtil.isEmpty(projectName)) {
            getActualsContextMap.put("projectName", projectName);
            getActualsContextMap.put("procedureName", procedureName);
            getActualsContextMap.put("stepName", stepName);
        }
        else if (!StringUtil.isEmpty(scheduleName) && !StringUtil.isEmpty(projectName)) {
            getActualsContextMap.put("projectName", projectName);
            getActualsContextMap.put("scheduleName", scheduleName);
        }
        else if (!StringUtil.isEmpty(workflowDefinitionName) && !StringUtil.isEmpty(stateDefinitionName)
                 && !StringUtil.isEmpty(transitionDefinitionName) && !StringUtil.isEmpty(projectName)) {
            getActualsContextMap.put("projectName", projectName);
            getActualsContextMap.put("workflowDefinitionName", workflowDefinitionName);
            getActualsContextMap.put("stateDefinitionName", stateDefinitionName);
            getActualsContextMap.put("transitionDefinitionName", transitionDefinitionName);
        }
        else if (!StringUtil.isEmpty(workflowName) && !StringUtil.isEmpty(stateName)
                 && !StringUtil.isEmpty(transitionName) && !StringUtil.isEmpty(projectName)) {
            getActualsContextMap.put("projectName", projectName);
            getActualsContextMap.put("workflowName", workflowName);
            getActualsContextMap.put("stateName", stateName);
            getActualsContextMap.put("transitionName", transitionName);
        }
        else if (!StringUtil.isEmpty(workflowDefinitionName) && !StringUtil.isEmpty(stateDefinitionName)
                 && !StringUtil.isEmpty(projectName) && !StringUtil.isEmpty(workflowName) &&
                 !"editTransitionDefinition".equals(BrowserContext.getInstance().getAction())) {
            // Entered only when the page action is not editTransitionDefinition; the workflowName
            // context parameter must be present but is not sent.
            getActualsContextMap.put("projectName", projectName);
            getActualsContextMap.put("workflowDefinitionName", workflowDefinitionName);
            getActualsContextMap.put("stateDefinitionName", stateDefinitionName);
        }

        return getActualsContextMap;
    }

    /**
     * Builds the formals context from parameterPanel meta tags. Unlike the actuals map, it tests
     * only for null, so an empty meta value is still sent. An empty result makes load return
     * without any request.
     */
    @NotNull
    public static Map<String, String> getFormalsContextMap()
    {
        String projectName = BrowserContext.getInstance().getMeta("parameterPanelProject");
        String procedureName = BrowserContext.getInstance().getMeta("parameterPanelProcedure");
        String workflowName = BrowserContext.getInstance().getMeta("parameterPanelWorkflow");
        String workflowDefinitionName = BrowserContext.getInstance().getMeta("parameterPanelWorkflowDefinition");
        String stateName = BrowserContext.getInstance().getMeta("parameterPanelState");
        String stateDefinitionName = BrowserContext.getInstance().getMeta("parameterPanelStateDefinition");

        Map<String, String> contextMap = new HashMap<String, String>();

        if (projectName != null) {
            contextMap.put("projectName", projectName);
        }

        if (procedureName != null) {
            contextMap.put("procedureName", procedureName);
        }

        if (workflowName != null) {
            contextMap.put("workflowName", workflowName);
        }

        if (workflowDefinitionName != null) {
            contextMap.put("workflowDefinitionName", workflowDefinitionName);
        }

        if (stateName != null) {
            contextMap.put("stateName", stateName);
        }

        if (stateDefinitionName != null) {
            contextMap.put("stateDefinitionName", stateDefinitionName);
        }

        return contextMap;
    }

    /**
     * Publishes a submit handler to page JavaScript under an id generated per instance.
     */
    public static class ParameterTableRegistrationHook
    {
        private final ParameterTableSubmitHandler m_handler;
        @NotNull
        private final String m_instanceId;

        public ParameterTableRegistrationHook(ParameterTableSubmitHandler handler)
        {
            m_handler = handler;
            // The id must exist before registerCallback, which reads m_instanceId to choose the
            // window key.
            m_instanceId = createInstanceId();
            registerCallback();
        }

        /**
         * Creates window.ParameterTableHandles on first use and sets this instance's entry to
         * three $entry-wrapped functions that call back into Java. Registering again overwrites
         * the same key. getParameters hands the page the plain JavaScript object built by
         * getParametersObject.
         */
        public native final void registerCallback() /*-{
        var handle = this;
        var instanceId = this.@com.ralvibex.commander.gwt.client.ui.ParameterPanelLoader.ParameterTableRegistrationHook::m_instanceId;

        $wnd.ParameterTableHandles = $wnd.ParameterTableHandles || {};
        $wnd.ParameterTableHandles[instanceId] = {
            onSubmit: $entry(function () {
                return handle.@com.ralvibex.commander.gwt.client.ui.ParameterPanelLoader.ParameterTableRegistrationHook::onSubmit()();
            }),
            getParameters: $entry(function () {
                var jsonMap = handle.@com.ralvibex.commander.gwt.client.ui.ParameterPanelLoader.ParameterTableRegistrationHook::getParametersObject()();
                return jsonMap;
            }),
            validate: $entry(function () {
                return handle.@com.ralvibex.commander.gwt.client.ui.ParameterPanelLoader.ParameterTableRegistrationHook::validate()();
            })
        };
    }-*/;

        /**
         * Sets the entry to null rather than deleting it, so the key remains in
         * ParameterTableHandles.
         */
        public native void unregisterCallback() /*-{
            var instanceId = this.@com.ralvibex.commander.gwt.client.ui.ParameterPanelLoader.ParameterTableRegistrationHook::m_instanceId;
            $wnd.ParameterTableHandles[instanceId] = null;
        }-*/;

        /**
         * Joins, with no separators or zero padding: a marker from a lookup in
         * ParameterTableHandles, App.componentNumber, and the current hours, minutes, seconds and
         * milliseconds. Example: marker 2 and component number 3 at 14:05:09.007 give 2314597.
         */
        @NotNull
        private native String createInstanceId() /*-{
             var date = new Date();
             var components = [];
             components.push(typeof ($wnd.ParameterTableHandles || {})[""] == "undefined" ? "" : "2");
             components.push(App.componentNumber);
             components.push(date.getHours());
             components.push(date.getMinutes());
             components.push(date.getSeconds());
             components.push(date.getMilliseconds());
             return components.join("");
        }-*/;

        /**
         * Called from JavaScript. Writes the form only after the handler accepts. Any exception,
         * including a JavaScript one raised by the form access, becomes a logged false, so the
         * page always gets a boolean.
         */
        private boolean onSubmit()
        {
            try {
                if (!m_handler.onSubmit()) {
                    return false;
                }

                setParameters();
                return true;
            }
            catch (Exception e) {
                GWT.log("unexpected exception", e);
                return false;
            }
        }

        private boolean validate()
        {
            return m_handler.validate();
        }

        /**
         * Copies the handler's current values into a new JavaScript object keyed by parameter
         * name; a null value is stored as null.
         */
        private JavaScriptObject getParametersObject()
        {
            JavaScriptObject jsonMap = JavaScriptObject.createObject();

            for (Map.Entry<String, String> parametersEntry : m_handler.getParameters().entrySet()) {
                putParameter(jsonMap, parametersEntry.getKey(), parametersEntry.getValue());
            }

            return jsonMap;
        }

        private static native void putParameter(JavaScriptObject jsonMap, String name, String value) /*-{
             jsonMap[name] = value;
        }-*/;

        @NotNull
        private String getInstanceId()
        {
            return m_instanceId;
        }

        /**
         * Writes each non-null parameter as numbered hidden inputs parameters{n}_name and
         * parameters{n}_value, then parameters_last with the count. A key X_username or X_password
         * whose base X is also a key becomes credential fields. The username writes the name and
         * credentialusername at the current index without advancing; the password writes
         * credentialpassword and advances. So pairing needs each username entry to come right
         * before its password. Example: db=cred, db_username=u, db_password=p in that order give
         * parameters0 for db, parameters1 with name db, username u and password p, and
         * parameters_last 2.
         */
        private void setParameters()
        {
            Map<String, String> parameters = m_handler.getParameters();
            clearExistingParameters();

            int counter = 0;

            for (Map.Entry<String, String> parametersEntry : parameters.entrySet()) {
                String value = parametersEntry.getValue();
                String name = parametersEntry.getKey();

                // Null values are skipped entirely and use up no index.
                if (value != null) {
                    if (name.endsWith("_username")) {
                        String baseName = name.substring(0, name.length() - "_username".length());

                        if (parameters.containsKey(baseName)) {
                            addToForm("parameters" + counter + "_name", baseName);
                            addToForm("parameters" + counter + "_value_credentialusername", value);
                            continue;
                        }
                    }
                    else if (name.endsWith("_password")) {
                        String baseName = name.substring(0, name.length() - "_password".length());

                        if (parameters.containsKey(baseName)) {
                            addToForm("parameters" + counter + "_value_credentialpassword", value);
                            counter += 1;
                            continue;
                        }
                    }

                    addToForm("parameters" + counter + "_name", name);
                    addToForm("parameters" + counter + "_value", value);

                    counter += 1;
                }
            }

            addToForm("parameters_last", Integer.toString(counter));
        }

        /**
         * Only empties the parameters_last field of the page's first form, which must exist or the
         * assignment throws. Inputs appended by earlier submits stay in the body.
         */
        static native void clearExistingParameters() /*-{
             $doc.forms[0]['parameters_last'].value = null;
        }-*/;

        /**
         * Each call appends a new hidden input to the document body, not to a particular form.
         */
        private static native void addToForm(@NonNls String name, String value) /*-{
             var e = $doc.createElement("input");
             var body = $doc.getElementsByTagName("body")[0];
             e.name = name;
             e.value = value;
             e.type = "hidden";
             body.appendChild(e);
         }-*/;
    }

    /**
     * Wraps a name and value pair copied from the page form; every metadata getter returns null.
     */
    public static class SimpleActualParameter implements ActualParameter
    {
        private final String m_name;
        private final String m_value;

        public SimpleActualParameter(String name, String value)
        {

            m_name = name;
            m_value = value;
        }

        @Nullable
        public String getCreateTime()
        {
            return null;
        }

        @Nullable
        public String getDescription()
        {
            return null;
        }

        @Nullable
        public String getLastModifiedBy()
        {
            return null;
        }

        @Nullable
        public String getModifyTime()
        {
            return null;
        }

        @Override
        public String getName()
        {
            return m_name;
        }

        @Nullable
        public String getOwner()
        {
            return null;
        }

        @Override
        public String getValue()
        {
            return m_value;
        }
    }

    /**
     * Takes the name from the actualParameterName entry and the value from the value entry of one
     * actualParameterN property.
     */
    private static class PropertyActualParameter implements ActualParameter
    {
        private final Property m_property;

        PropertyActualParameter(Property property)
        {

            m_property = property;
        }

        @Nullable
        public String getCreateTime()
        {
            return null;
        }

        @Nullable
        public String getDescription()
        {
            return null;
        }

        @Nullable
        public String getLastModifiedBy()
        {
            return null;
        }

        @Nullable
        public String getModifyTime()
        {
            return null;
        }

        @Override
        @Nullable
        public String getName()
        {
            return m_property.getValue("actualParameterName");
        }

        @Nullable
        public String getOwner()
        {
            return null;
        }

        @Override
        @Nullable
        public String getValue()
        {
            return m_property.getValue("value");
        }
    }

    /**
     * The contract the hook forwards to; register supplies one backed by a ParameterPanel.
     */
    interface ParameterTableSubmitHandler
    {
        boolean onSubmit();

        boolean validate();

        Map<String, String> getParameters();
    }
}
