/*
 * Parses cfgMgrParameter XML elements into one shared name-to-value map using a Digester rule.
 * Child element text for cfgMgrParameterName and value is captured in body. On the closing
 * cfgMgrParameter tag, end validates the name, stores the pair in the map found or created in the
 * collection on top of the digester stack, and resets its fields.
 */
package com.ralvibex.commander.api;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.util.AbstractRuleSet;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.StringUtil;
import com.ralvibex.xml.AbstractRule;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.digester3.Digester;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CfgMgrParameterMapRuleSet extends AbstractRuleSet {

  @Override
  public void addRuleInstances(@NotNull Digester digester) {
    // Because the pattern ends in a wildcard, the rule also receives the child elements, which
    // body and end then tell apart by element name.
    digester.addRule(".*/cfgMgrParameter.*", new CfgMgrParameterMapRule());
  }

  private static class CfgMgrParameterMapRule extends AbstractRule {

    /**
     * Pending name and value for the element being parsed; they are reset after each stored pair
     * so a value cannot leak into the next parameter.
     */
    @Nullable
    private String m_name;
    @Nullable
    private String m_value;

    @Override
    public void body(String namespace, @NonNls String name, @NonNls String text) throws Exception {
      super.body(namespace, name, text);
      if ("cfgMgrParameterName".equals(name)) {
        m_name = text;
      } else if ("value".equals(name)) {
        m_value = text;
      }
    }

    @Override
    public void end(String namespace, @NonNls String name) throws Exception {
      super.end(namespace, name);

      if ("cfgMgrParameter".equals(name)) {
        // An empty or absent name stops parsing with InvalidName, while an absent value is stored
        // as null.
        if (StringUtil.isEmpty(m_name)) {
          throw EcException
              .code(ErrorCodes.InvalidName)
              .message(
                  "Configuration Manager Parameter name is required " +
                      "and must be between 1 and 255 characters")
              .build();
        }
        Map<String, String> map = getMap();
        // Repeated names overwrite the earlier entry according to the map's key comparison.
        map.put(m_name, m_value);
        m_name = null;
        m_value = null;
      }
    }

    @NotNull
    Map<String, String> getMap() {
      // The stack top must be a collection. When it is empty a new map is created and added to it;
      // otherwise element 0 is cast to the map, so one parse yields a single map.
      Collection<Object> collection = (Collection<Object>) getDigester().peek();
      Map<String, String> map;
      if (collection.isEmpty()) {
        map = CollectionUtil.createCaseInsensitiveMap();
        collection.add(map);
      } else {
        map = (Map<String, String>) Iterables.get(collection, 0);
      }

      return map;
    }

  }

}
