package com.ralvibex.commander.gwt.client;

import com.ralvibex.commander.gwt.client.util.CommanderUrlBuilder;
import com.ralvibex.commander.gwt.client.util.PropertyPathHelper;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class will examine the web browser's URL to grab information about the
 * state of the application at that time. The result will be a mapping of
 * key/value pairs relating to the current context. In cases where multiple
 * sources of context information are possible (e.g. parsable from the URL as
 * well as a GET parameter) this class will always use the parsed URL's
 * information.
 *
 * In order to change the information that will be parsed, update
 * {@link #s_contextMap}. The keys to this Map are path segments (if discovered
 * in the window.location) and the values name the property that receives the
 * following segment, together with the child segments allowed after it.
 */
public class BrowserContext {
  /**
   * Shared rule table for every instance, keyed by top-level path segment. It must stay declared
   * before s_browserContext: static fields initialize in order, and that instance's constructor
   * fills this map.
   */
  private static final Map<String, ContextObject> s_contextMap = new HashMap<String, ContextObject>();
  /**
   * Created during class initialization, so the rule table is filled as soon as the class loads.
   * setInstance does not reset the static cached action or context.
   */
  private static BrowserContext s_browserContext = new BrowserContext();
  private static String s_currentAction;

  @Nullable private static Map<String, String> s_currentContext;
  private JSONObject m_coreComponentParameters;

  /**
   * Only the first instance fills the shared table; later instances reuse it. ContextObject is an
   * inner class and needs an enclosing instance, so the table cannot be built from a static
   * initializer as written.
   */
  public BrowserContext() {
    if (s_contextMap.isEmpty()) {
      initContextMap();
    }
  }

  /**
   * Context parsed from the path wins; the GET parameter is read only when the path gives no value
   * for the name.
   */
  public String get(@NonNls String parameterName) {
    String retVal = getContextParameter(parameterName);

    if (retVal == null) {
      retVal = getGetParameter(parameterName);
    }

    return (retVal);
  }

  /**
   * Reduces the decoded path to the object context by removing the base, the first segment and the
   * second segment, keeping the leading '/' of the rest. Example: with the base removed,
   * "a/b/projects/p1" becomes "/projects/p1", while "a/b" or "a" becomes "".
   */
  public String parsePath(String path) {
    // Get the decoded URI minus the path up to the commander base;
    String returnPath = CommanderUrlBuilder.decodeURIComponent(path);
    // Remove the base if present
    String commanderBase = CommanderUrlBuilder.getBase();
    int baseInd = returnPath.indexOf(commanderBase);

    // No base anywhere in the path means no object context.
    if (baseInd == -1) {
      return ("");
    }

    returnPath = returnPath.substring(baseInd + commanderBase.length());
    // Remove the "action" section of the URL.
    returnPath = returnPath.substring(returnPath.indexOf('/') + 1);

    if (returnPath.contains("/")) {
      returnPath = returnPath.substring(returnPath.indexOf('/'));
    } else {
      returnPath = "";
    }

    return (returnPath);
  }

  /**
   * Rule objects are shared, not copied. procedureContextObject, for instance, is reachable both
   * under projects and under plugins/<name>/project, so a child added to it anywhere (such as
   * emailNotifiers below) applies on every path that reaches it. Children added after a rule is
   * put in s_contextMap still take effect.
   */
  final void initContextMap() {

    ContextObject transitionContextObject, stateContextObject,
            workflowContextObject;
    transitionContextObject = new ContextObject("transitionName");
    stateContextObject = new ContextObject("stateName");
    workflowContextObject = new ContextObject("workflowName");

    workflowContextObject.setChild("states", stateContextObject);
    stateContextObject.setChild("transitions", transitionContextObject);

    ContextObject transitionDefinitionContextObject,
            stateDefinitionContextObject, workflowDefinitionContextObject;
    transitionDefinitionContextObject = new ContextObject(
            "transitionDefinitionName"
    );
    stateDefinitionContextObject = new ContextObject("stateDefinitionName");
    workflowDefinitionContextObject = new ContextObject(
            "workflowDefinitionName"
    );

    workflowDefinitionContextObject.setChild(
            "stateDefinitions",
            stateDefinitionContextObject
    );
    stateDefinitionContextObject.setChild(
            "transitionDefinitions",
            transitionDefinitionContextObject
    );

    ContextObject procedureContextObject, projectContextObject;
    procedureContextObject = new ContextObject("procedureName");
    projectContextObject = new ContextObject("projectName");
    ContextObject stepContextObject = new ContextObject("stepName");
    procedureContextObject.setChild("steps", stepContextObject);

    ContextObject scheduleContextObject = new ContextObject("scheduleName");
    ContextObject credentialContextObject = new ContextObject("credentialName");
    // Example: "projects/Default/procedures/Build/steps/s1" gives projectName=Default,
    // procedureName=Build and stepName=s1.
    projectContextObject.setChild("procedures", procedureContextObject);
    projectContextObject.setChild("schedules", scheduleContextObject);
    projectContextObject.setChild("credentials", credentialContextObject);
    projectContextObject.setChild(
            "workflowDefinitions",
            workflowDefinitionContextObject
    );
    projectContextObject.setChild("workflows", workflowContextObject);

    // No property name, so the "project" segment after a plugin name consumes no value token, and
    // the next token is matched directly against these children. Example:
    // "plugins/P/project/procedures/X" gives pluginName=P and procedureName=X.
    ContextObject anonProjectContextObject = new ContextObject(null);
    anonProjectContextObject.setChild("procedures", procedureContextObject);
    anonProjectContextObject.setChild("schedules", scheduleContextObject);
    anonProjectContextObject.setChild("credentials", credentialContextObject);
    anonProjectContextObject.setChild(
            "workflowDefinitions",
            workflowDefinitionContextObject
    );
    anonProjectContextObject.setChild("workflows", workflowContextObject);

    // We need pluginName for anonymous projects, and not for non-anonymous
    // projects
    ContextObject pluginContextObject = new ContextObject("pluginName");
    pluginContextObject.setChild("project", anonProjectContextObject);
    s_contextMap.put("plugins", pluginContextObject);

    // We need projects too since we could possibly have a project itself, not
    // nested under a plugin
    s_contextMap.put("projects", projectContextObject);

    ContextObject artifactVersionContextObject =
            new ContextObject("artifactVersionName");
    s_contextMap.put("artifactVersions", artifactVersionContextObject);

    ContextObject artifactContextObject = new ContextObject("artifactName");
    s_contextMap.put("artifacts", artifactContextObject);

    ContextObject workspaceContextObject = new ContextObject("workspaceName");
    s_contextMap.put("workspaces", workspaceContextObject);

    ContextObject jobStepContextObject = new ContextObject("jobStepId");
    s_contextMap.put("jobSteps", jobStepContextObject);

    ContextObject jobContextObject = new ContextObject("jobId");
    s_contextMap.put("jobs", jobContextObject);

    ContextObject userContextObject = new ContextObject("userName");
    s_contextMap.put("users", userContextObject);

    ContextObject propertySheetContextObject =
            new ContextObject("propertySheetId");
    s_contextMap.put("propertySheets", propertySheetContextObject);

    ContextObject groupContextObject = new ContextObject("groupName");
    s_contextMap.put("groups", groupContextObject);

    ContextObject repositoryContextObject = new ContextObject("repositoryName");
    s_contextMap.put("repositories", repositoryContextObject);

    ContextObject resourceContextObject = new ContextObject("resourceName");
    s_contextMap.put("resources", resourceContextObject);

    ContextObject resourcePoolContextObject =
            new ContextObject("resourcePoolName");
    s_contextMap.put("resourcePools", resourcePoolContextObject);

    ContextObject emailConfigContextObject =
            new ContextObject("emailConfigName");
    s_contextMap.put("emailConfigs", emailConfigContextObject);

    // Let's allow you to view details for notifiers when you're on the parent
    // context also store in 2nd level
    ContextObject emailNotifierContextObject =
            new ContextObject("notifierName");
    procedureContextObject.setChild(
            "emailNotifiers",
            emailNotifierContextObject
    );
    stepContextObject.setChild("emailNotifiers", emailNotifierContextObject);
    jobContextObject.setChild("emailNotifiers", emailNotifierContextObject);
    jobStepContextObject.setChild(
            "emailNotifiers",
            emailNotifierContextObject
    );
    stateContextObject.setChild(
            "emailNotifiers",
            emailNotifierContextObject
    );
    stateDefinitionContextObject.setChild(
            "emailNotifiers",
            emailNotifierContextObject
    );

    ContextObject zoneContextObject = new ContextObject("zoneName");
    s_contextMap.put("zones", zoneContextObject);

    ContextObject gatewayObjectContextObject =
            new ContextObject("gatewayName");
    s_contextMap.put("gateways", gatewayObjectContextObject);
  }

  /**
   * This method attempts to determine the page that is loaded based on the
   * path. The result is cached after the first call. If the path does not
   * match the expected pattern, then "" (the empty string) is returned.
   *
   * @return The action that is being performed on the current page.
   */
  @NonNls public String getAction() {
    // An empty result is cached too, so the path is parsed at most once unless setCurrentAction
    // resets the field to null.
    if (s_currentAction == null) {
      String path = Window.Location.getPath();

      s_currentAction = getActionFromPath(path);
    }

    return s_currentAction;
  }

  /**
   * Given a url path (not including host and port) parse out the action that is
   * being performed on the page (if no action performed, return empty string).
   */
  String getActionFromPath(String path) {
    // Unlike parsePath, here the base must be a prefix. Example: with the base removed,
    // "a/b/projects/p1" yields "b", and "a" alone yields "a".
    String returnPath = CommanderUrlBuilder.decodeURIComponent(path);
    String commanderBase = CommanderUrlBuilder.getBase();

    if (returnPath.startsWith(commanderBase)) {
      returnPath = returnPath.substring(commanderBase.length());
      // Remove the "action" section of the URL.
      returnPath = returnPath.substring(returnPath.indexOf('/') + 1);

      if (returnPath.contains("/")) {
        returnPath = returnPath.substring(0, returnPath.indexOf('/'));
      }
    } else if (returnPath.startsWith("/flow/")) {
      // Special case for uri's which are not under the commander base
      returnPath = "flow";
    } else {
      returnPath = "";
    }

    return returnPath;
  }

  /**
   * This will look at the current location and extract from the path
   * information that fits the heuristics in {@link #s_contextMap}. The parsed
   * context is cached after the first call.
   *
   * @param parameterName
   *
   * @return the context attribute value for the specified attribute name
   */
  public String getContextParameter(String parameterName) {
    // Parsed once into a static field, so all instances share this context and later location
    // changes are not seen.
    if (s_currentContext == null) {
      List<String> tokens = tokenizePath(getObjectContext());

      if (tokens == null) {
        tokens = new ArrayList<String>();
      }

      assert tokens != null;

      // Drop the empty token produced by the leading '/' from parsePath; e.g. "/projects/p1"
      // tokenizes to ["", "projects", "p1"].
      if (!tokens.isEmpty()) {
        tokens.remove(0);
      }

      // s_currentContext is still null at this point, so a fresh map is created.
      s_currentContext =
              BrowserContext.buildContextFromTokens(tokens, s_currentContext,
                      s_contextMap);
    }

    return s_currentContext.get(parameterName);
  }

  /**
   * This method will parse uri parameters (GET) and return them as a map of
   * Strings -> String's.
   *
   * @return A map with keys being the name of get parameters and the values
   * being the values of get parameters. There will be no duplicates as
   * only the first found parameter value is returned.
   */
  public Map<String, String> getGetMap() {
    // A name whose value list is empty maps to ""; a repeated name keeps only its first value.
    Map<String, List<String>> listParameterMap =
            Window.Location.getParameterMap();
    Map<String, String> returnMap = new HashMap<String, String>();

    for (Map.Entry<String, List<String>> stringListEntry : listParameterMap
            .entrySet()) {
      String key = stringListEntry.getKey();
      List<String> valueList = stringListEntry.getValue();
      String value = "";

      if (!valueList.isEmpty()) {
        value = valueList.get(0);
      }

      returnMap.put(key, value);
    }

    return returnMap;
  }

  /**
   * Returns the value of the given uri parameter (GET).
   *
   * @param parameterName
   */
  public String getGetParameter(@NonNls String parameterName) {
    return (Window.Location.getParameter(parameterName));
  }

  @NotNull private native JavaScriptObject getGwtCoreComponentParameters() /*-{
        return $wnd.gwtCoreComponentParameters;
    }-*/;

  /**
   * The window's gwtCoreComponentParameters object is wrapped once per instance and reused. A
   * missing key, a non-string value or any exception during lookup yields null.
   */
  @Nullable public String getMeta(@NonNls String metaName) {
    if (m_coreComponentParameters == null) {
      m_coreComponentParameters =
              new JSONObject(getGwtCoreComponentParameters());
    }

    try {
      JSONValue value = m_coreComponentParameters.get(metaName);

      if (value == null) {
        return (null);
      }

      final JSONString asString = value.isString();

      if (asString == null) {
        return (null);
      }

      return (asString.stringValue());
    } catch (Exception ignored) {

      // no-op
    }

    return (null);
  }

  /**
   * Gets the object context, minus the common portion of the path.
   *
   * @return the object context
   */
  public String getObjectContext() {
    String path = Window.Location.getPath();

    return parsePath(path);
  }

  /**
   * Builds a context map from the given path tokens using the default
   * hierarchy.
   *
   * @param tokens
   *
   * @return
   */
  @Nullable public static Map<String, String> buildContextFromTokens(
          @NotNull List<String> tokens) {
    // The list is consumed: matched keys and values are removed, so it must be mutable and is left
    // changed.
    return buildContextFromTokens(tokens, null, null);
  }

  /**
   *
   * @param url url to normalize
   *
   * @return normalized URL
   */
  @NonNls @NotNull public static String normalizeUrl(@NotNull String url) {
    // The action part runs from just after the first '/' at or past the base length, up to '?' or
    // the end. It is decoded and re-encoded so its escaping is uniform, and encoded slashes are
    // then restored. If no '/' follows, actionBegin becomes 0.
    int actionEnd = url.indexOf('?');

    if (actionEnd == -1) {
      actionEnd = url.length();
    }

    int actionBegin = CommanderUrlBuilder.getBase().length();

    actionBegin = url.indexOf('/', actionBegin);
    actionBegin++;

    String action = url.substring(actionBegin, actionEnd);

    action = CommanderUrlBuilder.decodeURIComponent(action);
    action = CommanderUrlBuilder.encodeURIComponent(action);
    // Keep the slashes of the action unencoded
    action = action.replaceAll("%2F", "/");
    url =
            url.substring(0, actionBegin) + action
                    + url.substring(actionEnd);

    return url;
  }

  /**
   * Replaces every non-overlapping occurrence, left to right. Inserted text is never rescanned
   * because the recursion continues on the remainder after each match. Example: ("aaa", "aa", "b")
   * gives "ba". pattern must not be empty, because indexOf("") is always 0 and the recursion would
   * not end.
   */
  public static String simpleReplaceString(
          String source, @NotNull String pattern, String replacement) {
    String result = source;
    int idx = result.indexOf(pattern);

    if (idx >= 0) {
      result =
              result.substring(0, idx) + replacement
                      + simpleReplaceString(
                      result.substring(idx + pattern.length()),
                      pattern, replacement
              );
    }

    return (result);
  }

  /**
   * Splits a path into tokens at '/' characters and at bracketed sections;
   * the text inside a bracketed section (which may itself contain brackets)
   * becomes a single token.
   *
   * @param path
   *
   * @return the tokens, or null if the brackets are unbalanced
   */
  @Nullable public static List<String> tokenizePath(@NotNull String path) {
    // Example: "/projects/p[a/b]/x" gives ["", "projects", "p", "a/b", "x"]; the '/' inside the
    // brackets does not split.
    int unparsedInd = 0;
    int end = path.length();
    List<String> tokens = new ArrayList<String>();

    while (unparsedInd < end) {
      int tmpInd, slashInd = path.indexOf('/', unparsedInd),
              braceInd = path
              .indexOf('[', unparsedInd);

      if (slashInd == -1) {
        tmpInd = braceInd;
      } else if (braceInd == -1) {
        tmpInd = slashInd;
      } else {
        tmpInd = braceInd < slashInd ? braceInd : slashInd;
      }

      if (tmpInd == -1) {
        tokens.add(path.substring(unparsedInd));

        break;
      }

      // Empty text between delimiters is dropped, except at the very start, where an empty first
      // token is kept so that index 0 always holds the text before the first delimiter.
      if ((tmpInd > unparsedInd) || tokens.isEmpty()) {
        tokens.add(path.substring(unparsedInd, tmpInd));
      }

      unparsedInd = tmpInd + 1;

      // A '/' or '[' as the last character ends parsing here without adding a token.
      if (unparsedInd >= end) {
        break;
      }

      if (tmpInd == braceInd) {
        // Nesting depth inside the section. The ']' that takes it below zero closes the section,
        // so "[a[b]c]" yields the single token "a[b]c", and "[]" yields no token.
        int blackParens = 0;

        for (tmpInd = unparsedInd; tmpInd < end; tmpInd++) {
          char curChar = path.charAt(tmpInd);

          if (curChar == '[') {
            blackParens++;
          } else if ((curChar == ']') && (--blackParens < 0)) {
            if (tmpInd > unparsedInd) {
              tokens.add(path.substring(unparsedInd, tmpInd));
            }

            unparsedInd = tmpInd + 1;

            break;
          }
        }

        // A negative depth means the closing ']' was found. Otherwise the input ran out inside the
        // brackets and null is returned.
        if (blackParens < 0) {
          continue;
        }

        return null;
      }
    }

    return (tokens);
  }

  /**
   * Consumes tokens from the front and descends one hierarchy level per matched key. The first
   * token that matches no key at the current level, together with everything after it, becomes the
   * propertyName entry.
   */
  @Nullable static Map<String, String> buildContextFromTokens(
          @NotNull List<String> tokens, @Nullable Map<String, String> contextArray,
          @Nullable Map<String, ContextObject> hierarchy) {
    // A null hierarchy means the default table; getInstance makes sure an instance exists, and
    // constructing one fills it.
    if (hierarchy == null) {
      if (s_contextMap.isEmpty()) {
        getInstance();
      }

      hierarchy = s_contextMap;
    }

    if (contextArray == null) {
      contextArray = new HashMap<String, String>();
    }

    if (tokens.isEmpty()) {
      return (contextArray);
    }

    String propertyName, thisToken = tokens.remove(0);

    for (Map.Entry<String, ContextObject> hierarchyEntry : hierarchy
            .entrySet()) {
      final String key = hierarchyEntry.getKey();

      if (thisToken.equals(key)) {
        ContextObject value = hierarchyEntry.getValue();
        propertyName = value.getPropertyName();

        if ((propertyName != null) && !tokens.isEmpty()) {
          // A key with a property name takes the following token as its value.
          contextArray.put(propertyName, tokens.remove(0));
        }

        Map<String, ContextObject> children = value.getChildren();

        // Shown rules always have a non-null child map, so a rule without children recurses with
        // an empty map and any leftover tokens go to the property path.
        if (children == null) {
          return (contextArray);
        }

        return (buildContextFromTokens(tokens, contextArray, children));
      }
    }

    // Put the unmatched token back so it is part of the property path. Example:
    // "projects/p1/myProp" gives projectName=p1 and passes ["myProp"] to PropertyPathHelper.
    tokens.add(0, thisToken);
    propertyName = PropertyPathHelper.propertyPathifyTokens(tokens);

    if ((propertyName != null) && !propertyName.isEmpty()) {
      contextArray.put("propertyName", propertyName);
    }

    return (contextArray);
  }

  static String getCurrentAction() {
    return s_currentAction;
  }

  public static BrowserContext getInstance() {
    if (s_browserContext == null) {
      s_browserContext = new BrowserContext();
    }

    return (s_browserContext);
  }

  /**
   * Overrides the cached action; passing null makes getAction parse the path again.
   */
  static void setCurrentAction(String currentAction) {
    s_currentAction = currentAction;
  }

  public static void setInstance(BrowserContext context) {
    s_browserContext = context;
  }

  /**
   * This class acts as a mapping rule. The property name (if present) is the
   * name of the context attribute that receives the path segment following
   * this rule's key. The keys of the children are the names of the context
   * object types you are expecting to have in the next position of the path
   * (e.g. projects, procedures, steps).
   */
  private class ContextObject {
    private String m_propertyName;
    private Map<String, ContextObject> m_children;

    ContextObject(@NonNls String propertyName) {
      m_propertyName = propertyName;
      // Never null, even for leaf rules; buildContextFromTokens relies on this to fall through to
      // the property path.
      m_children = new HashMap<String, ContextObject>();
    }

    Map<String, ContextObject> getChildren() {
      return (m_children);
    }

    String getPropertyName() {
      return (m_propertyName);
    }

    void setChild(@NonNls String name, ContextObject context) {
      // A second child registered under the same name replaces the first.
      m_children.put(name, context);
    }
  }
}
