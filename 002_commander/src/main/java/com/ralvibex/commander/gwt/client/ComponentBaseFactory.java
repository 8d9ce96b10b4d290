/*
 * Starts a plugin's GWT component in the host page. The constructor reads the plugin name, key,
 * version, component name and project path from the module URL into static fields, which the
 * static getters expose. onModuleLoad creates the event bus and registers with the page-level
 * controller, retrying after 100 ms while the controller answers 1. A load-component event that
 * names this plugin and component then requests a request manager and, once it is ready, runs
 * onCommanderInit. That method wires a log, error handler, request manager and context into the
 * subclass's component, runs doInit, adds parameter-panel handling and places the result in the
 * target div.
 */
package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.client.ChainedCallback;
import com.ralvibex.commander.client.CommanderRequestManager;
import com.ralvibex.commander.client.responses.CommanderError;
import com.ralvibex.commander.client.responses.CommanderErrorHandler;
import com.ralvibex.commander.client.util.StringUtil;
import com.ralvibex.commander.gwt.client.protocol.xml.WrappedCommanderRequestManagerImpl;
import com.ralvibex.commander.gwt.client.ui.BundledResources;
import com.ralvibex.commander.gwt.client.ui.HasInitCallback;
import com.ralvibex.commander.gwt.client.ui.ParameterPanel;
import com.ralvibex.commander.gwt.client.ui.ParameterPanelLoader;
import com.ralvibex.commander.gwt.client.ui.ParameterPanelProcessor;
import com.ralvibex.commander.gwt.client.ui.ParameterPanelProvider;
import com.ralvibex.commander.gwt.client.ui.UIFactory;
import com.ralvibex.commander.gwt.client.ui.impl.UIFactoryImpl;
import com.ralvibex.commander.gwt.client.util.CommanderUrlBuilder;
import com.ralvibex.commander.gwt.client.util.Log;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.web.bindery.event.shared.EventBus;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ComponentBaseFactory implements EntryPoint {
    /**
     * Sentinel passed as the default to _getParameter, so that getParameter can recognise an
     * absent or null parameter and return Java null for it.
     */
    @NonNls
    private static final String NULL_MAGIC_STRING = "__EC_REALLY_NULL";
    /**
     * These statics are set by the constructor from the module URL and module name. Every instance
     * shares them, and they are read through the static getters.
     */
    private static String s_componentName;
    private static String s_pluginName;
    private static String s_pluginKey;
    private static String s_pluginVersion;
    private static String s_pluginProjectPath;
    private static final String PLUGINS = "plugins/";
    protected UIFactory m_uiFactory;

    /**
     * Created in onModuleLoad. registerPluginController adds its handler to this bus and fires on
     * it, so the bus must exist before that call.
     */
    private EventBus m_bus;

    /**
     * Ensures the load handler is added and the factory-loaded event is fired only once, even
     * though the retry timer calls registerPluginController again.
     */
    private boolean m_registeredHandlers = false;

    protected ComponentBaseFactory() {
        this(new UIFactoryImpl());
    }

    protected ComponentBaseFactory(final UIFactory uiFactory) {
        // The module base URL is the starting point. Each later step narrows this value, so if
        // parsing stops early the field still holds an intermediate value.
        s_pluginName = GWT.getModuleBaseURL();
        m_uiFactory = uiFactory;
        BundledResources.INSTANCE.css().ensureInjected();
        // An exception at any step stops parsing and leaves the later static fields unset.
        // onModuleLoad alerts when the key or component name is empty.
        try {
            String prefix = CommanderUrlBuilder.getBase() + PLUGINS;
            // The segment runs from just after the plugins prefix to the next slash. For example,
            // base + "plugins/Foo-1.2/gwt/" gives "Foo-1.2".
            int start = s_pluginName.indexOf(prefix) + prefix.length();
            int end = s_pluginName.indexOf('/', start);
            s_pluginName = s_pluginName.substring(start, end);
            // Plugin key could have incorrect name
            // since it could be url encoded here
            s_pluginName = CommanderUrlBuilder.decodeURIComponent(s_pluginName);
            // The split uses the last hyphen so that hyphens inside the key survive: "My-Foo-1.2"
            // gives key "My-Foo" and version "1.2".
            int pos = s_pluginName.lastIndexOf('-');
            s_pluginKey = s_pluginName.substring(0, pos);
            s_pluginVersion = s_pluginName.substring(pos + 1);
            s_componentName = GWT.getModuleName();
            // Keeps only the last dot-separated part of the module name, so "a.b.Editor" becomes
            // "Editor".
            s_componentName = s_componentName.substring(s_componentName.lastIndexOf('.') + 1);
            // For plugin name "Foo-1.2", this gives "/plugins/Foo-1.2/project".
            s_pluginProjectPath = "/" + PLUGINS + s_pluginName + "/project";
        } catch (Exception e) {
        }

        // Runs after parsing. When the page sits inside a frame, the top window is sent to this
        // page's location.
        _breakIFrame();
    }

    /**
     * The order matters. The post-init callback is registered before doInit, and setInitComplete
     * is called only after doInit and extension-point handling. If doInit throws, the error goes
     * to the component log and w stays null, so the top panel shows only the log.
     */
    public void onCommanderInit(CommanderRequestManager requestManager, String divId, ComponentContext context,
                                EventBus eventBus) {

        final Component comp = createComponent(context);

        Widget w = null;

        final Log log = createLog();
        // The query parameter debug=1 raises the log level to DEBUG; any other value keeps the
        // logger's default level.
        final String debugParam = BrowserContext.getInstance().getGetParameter("debug");
        if ("1".equals(debugParam)) {
            log.setLogLevel(Log.LogLevel.DEBUG);
        }
        comp.setLog(log);
        comp.setUIFactory(m_uiFactory);

        CommanderErrorHandler errorHandler = createCommanderErrorHandler();
        // A null from the createCommanderErrorHandler hook makes this fall back to a handler that
        // only writes errors to the component's log.
        if (errorHandler == null) {
            errorHandler = new CommanderErrorHandler() {
                @Override
                public void handleError(@NotNull final CommanderError error) {
                    comp.getLog().error(error);
                }
            };
        }
        comp.setCommanderErrorHandler(errorHandler);

        // The callback is wired only when the component and the request manager both support it.
        // It calls the component's onInitComplete.
        if (comp instanceof HasInitCallback && requestManager instanceof InitRequestManager) {
            ((InitRequestManager) requestManager).
                    setPostInitializationCallback(new ChainedCallback() {
                        public void onComplete() {
                            ((HasInitCallback) comp).onInitComplete();
                        }
                    });
        }

        if (requestManager instanceof HasComponentContext) {
            ((HasComponentContext) requestManager).setComponentContext(context);
        }

        // The request manager and context are set before doInit, so the component has them during
        // initialization.
        comp.setRequestManager(requestManager);
        comp.setComponentContext(context);

        try {
            w = comp.doInit();
        } catch (Exception e) {
            GWT.log("doInit failed");
            comp.getLog().error(e);
        }

        // May replace w with a wrapper panel that adds a help link beside it.
        w = handleExtensionPoints(context, eventBus, comp, w);

        if (requestManager instanceof InitRequestManager) {
            ((InitRequestManager) requestManager).setInitComplete();
        }

        final Widget topPanel = createTopPanel(comp, w);

        try {
            try {
                RootPanel.get(divId);
            } catch (Exception ignored) {
            }
            final Panel rootPanel = RootPanel.get(divId);
            // Clearing the div first means the component replaces whatever markup the page left
            // there. A missing div or any other failure is only written to the GWT log.
            rootPanel.getElement().setInnerHTML("");
            rootPanel.add(topPanel);
        } catch (Exception ex) {
            GWT.log("Unexpected exception:", ex);
        }


    }

    @Override
    public void onModuleLoad() {
        // The bus must be created before registerPluginController runs, because that method adds a
        // handler to the bus and fires an event on it.
        m_bus = new GlobalEventBus();
        if (StringUtil.isEmpty(s_pluginKey) || StringUtil.isEmpty(s_componentName)) {
            Window.alert("GWT plugin not fully defined, pluginKey and componentName must be defined");
        }
        registerPluginController(s_pluginKey, s_componentName);
    }

    /**
     * Break out of iframes.
     */
    protected final native void _breakIFrame() /*-{
        if (self !== top) {
          top.location = self.location;
        }
    }-*/;

    /**
     * Hook for subclasses. The null default makes onCommanderInit install an error handler that
     * logs through the component.
     */
    @Nullable
    protected CommanderErrorHandler createCommanderErrorHandler() {
        return null;
    }

    /**
     * The subclass supplies the component for the given context. onCommanderInit calls this first,
     * before any wiring.
     */
    @NotNull
    protected abstract Component createComponent(final ComponentContext context);

    /**
     * The default log comes from the UI factory. When the log is also a Widget, createTopPanel
     * shows it below the component.
     */
    protected Log createLog() {
        return m_uiFactory.createFormattedLogger();
    }

    @NotNull
    protected CommanderRequestManager createRequestManager() {
        return new WrappedCommanderRequestManagerImpl();
    }

    /**
     * Stacks the component widget, when there is one, above the log at full width.
     */
    protected Widget createTopPanel(@NotNull final Component component, @Nullable final Widget w) {
        final VerticalPanel vpanel = new VerticalPanel();
        vpanel.setWidth("100%");

        vpanel.setWidth("100%");
        if (w != null) {
            vpanel.add(w);
        }

        final Log log = component.getLog();
        if (log instanceof Widget) {
            vpanel.add((Widget) log);
        }
        return vpanel;
    }

    /**
     * Only components that provide a parameter panel are affected; for all others, w comes back
     * unchanged. With an event bus, the panel is announced by a ready event keyed by the context's
     * unique id. Without a bus, the panel is registered with a new processor and loaded right
     * here.
     */
    protected Widget handleExtensionPoints(final ComponentContext context, EventBus eventBus, final Component comp, Widget w) {
        // If there is a ParameterPanelProvider, add it to the ParameterPanelProcessor and load it
        if (comp instanceof ParameterPanelProvider) {
            final ParameterPanel parameterPanel = ((ParameterPanelProvider) comp).getParameterPanel();
            if (eventBus != null) {
                ParameterPanelReadyEventImpl.fireEvent(eventBus, context.getUniqueId(), parameterPanel, comp);
            } else {
                final ParameterPanelProcessor processor = m_uiFactory.createParameterPanelProcessor();
                final ParameterPanelLoader parameterLoader = new ParameterPanelLoader(parameterPanel, comp.getLog(),
                        comp.getRequestManager());
                processor.register(parameterPanel);
                parameterLoader.load(null);
            }

            // The lookup key joins plugin, version and type with hyphens; for example, Foo, 1.2
            // and Editor give "Foo-1.2-Editor". The page meta value parameterPanelHelp is the
            // fallback.
            String key = context.getPlugin() + '-' + context.getVersion() + '-' + context.getType();
            String helpURL = _getComponentHelp(key);
            if (StringUtil.isEmpty(helpURL)) {
                helpURL = BrowserContext.getInstance().getMeta("parameterPanelHelp");
            }
            final String parameterPanelHelp = helpURL;

            // The help icon is added only when there is both a URL and a widget to wrap. The
            // widget takes the full width, and the icon sits top-aligned on the right, opening the
            // link in a window targeted as "_new".
            if (!StringUtil.isEmpty(parameterPanelHelp) && w != null) {
                final HorizontalPanel hpanel = new HorizontalPanel();
                final Anchor helpAnchor = new Anchor();

                final Image i = new Image(m_uiFactory.getBundledResources().helpIconSmall());

                helpAnchor.setHTML("<img style=\"position:relative;top:-25px\" class=\""
                        + m_uiFactory.getBundledResources().css().corner_image() + "\" src=\"" + i.getUrl() + "\" />");
                helpAnchor.setHref(parameterPanelHelp);
                helpAnchor.setTarget("_new");
                helpAnchor.addStyleName(BundledResources.INSTANCE.css().no_underline());

                hpanel.add(w);
                hpanel.add(helpAnchor);
                hpanel.setCellVerticalAlignment(helpAnchor, HasVerticalAlignment.ALIGN_TOP);
                hpanel.setCellWidth(w, "100%");
                hpanel.setWidth("100%");
                w = hpanel;
            }
        }
        return w;
    }

    /**
     * Calls eventRegister on the page-level commander controller and returns its numeric answer.
     */
    private native int _registerPluginController(String pluginName, String componentName) /*-{
        return $wnd.commander.$m.eventRegister(pluginName, componentName);
    }-*/;

    /**
     * Asks the shared request-manager service for a manager on this bus. Initialization waits
     * until the manager is ready, and the UI factory receives the manager before onCommanderInit
     * runs.
     */
    private void attachRequestManagerAndInit(final String divId, final ComponentContext jso) {

        CommanderRequestManagerService.get().request(m_bus, new CommanderRequestManagerService.RequestManagerReadyHandler() {
            @Override
            public void onRequestManagerReady(CommanderRequestManager requestManager) {
                m_uiFactory.setRequestManager(requestManager);
                onCommanderInit(requestManager, divId, jso, m_bus);
            }
        });

    }

    /**
     * Alternative entry point. It builds its own wrapped request manager, reads the context from a
     * raw JavaScript object through a proxy, and passes no event bus, so parameter panels load
     * locally.
     */
    private void onCommanderInit(final String divId, final JavaScriptObject jso) {

        final WrappedCommanderRequestManagerImpl requestManager = new WrappedCommanderRequestManagerImpl();
        m_uiFactory.setRequestManager(requestManager);

        final ComponentContextJsImpl context = jso.cast();
        onCommanderInit(requestManager, divId, new ComponentContextProxyImpl(context), null);
    }

    /**
     * The first call adds a handler that starts initialization only for load events whose plugin
     * and type match this factory, then announces the factory on the bus. Every call, including
     * timer retries, asks the controller to register, and a result of 1 schedules another attempt
     * 100 ms later.
     */
    private void registerPluginController(final String pluginName, final String componentName) {
        if (!m_registeredHandlers) {
            m_registeredHandlers = true;

            m_bus.addHandler(LoadComponentEventImpl.TYPE, new LoadComponentHandler() {
                @Override
                public void onLoadComponent(final LoadComponentEvent event) {

                    final ComponentContext context = event.getComponentContext();
                    if (context.getPlugin().equals(getPluginKey()) && context.getType().equals(getComponentName())) {
                        attachRequestManagerAndInit(context.getDivId(), context);
                    }
                }
            });

            // Fire the factory loaded event
            FactoryLoadedEventImpl.fireEvent(m_bus, getPluginKey(), getPluginVersion(), getComponentName());
        }

        // Register with Controller
        if (_registerPluginController(pluginName, componentName) == 1) {
            // Controller returns 1 if controller not ready, so retry later
            // and in the mean time do nothing
            Timer t = new Timer() {
                @Override
                public void run() {
                    registerPluginController(pluginName, componentName);
                }
            };
            t.schedule(100);
        }
    }

    /**
     * Looks up the help URL for the key in the page's commander.component_help object.
     */
    private static native String _getComponentHelp(String key) /*-{
        return $wnd.commander.component_help[key];
    }-*/;

    /**
     * Reads parameters through a getParameters function when the object has one, and otherwise
     * from its parameters property. An undefined or null value is replaced by defaultValue.
     */
    @NotNull
    private static native String _getParameter(JavaScriptObject jso, String parameterName, String defaultValue)  /*-{
        var params;

        if (jso.getParameters) {
            params = jso.getParameters();
        }
        else {
            params = jso.parameters;
        }

        var res = params[parameterName];
        if ((res === undefined) || (res === null)) {
            res = defaultValue;
        }
        return res;
    }-*/;

    public static String getComponentName() {
        return s_componentName;
    }

    /**
     * Get a parameter from the page query string.
     *
     * @param parameterName name of the parameter for which to fetch the value.
     * @return parameter value.
     */
    @Deprecated
    public static String getGetParameter(String parameterName) {
        return BrowserContext.getInstance().getGetParameter(parameterName);
    }

    /**
     * Returns null for a null object or for a missing or null parameter, because the sentinel
     * default is turned back into null here. A parameter whose real value equals the sentinel text
     * also comes back as null.
     */
    @Nullable
    public static String getParameter(@Nullable final JavaScriptObject jso, String parameterName) {
        if (jso == null) {
            return null;
        }
        String returnValue = _getParameter(jso, parameterName, NULL_MAGIC_STRING);
        if (NULL_MAGIC_STRING.equals(returnValue)) {
            returnValue = null;
        }
        return returnValue;
    }

    public static String getPluginKey() {
        return s_pluginKey;
    }

    /**
     * After successful parsing this holds the decoded "key-version" segment, such as "Foo-1.2".
     */
    public static String getPluginName() {
        return s_pluginName;
    }

    public static String getPluginProjectPath() {
        return s_pluginProjectPath;
    }

    public static String getPluginVersion() {
        return s_pluginVersion;
    }
}
