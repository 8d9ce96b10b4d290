/*
 * Registers Digester rules that turn each select element, at any depth, into a SelectSpec, set its
 * properties from nested child elements and pass it to the parent object's add method. Any text
 * directly inside select other than whitespace is rejected with InvalidParameterValue.
 */
package com.ralvibex.commander.api;

import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.query.SelectSpec;
import com.ralvibex.util.AbstractRuleSet;
import com.ralvibex.xml.AbstractRule;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.SetNestedPropertiesRule;
import org.jetbrains.annotations.NonNls;

/**
 * Xml rule set for select spec.
 */
public class SelectRuleSet extends AbstractRuleSet {

    /**
     * The leading wildcard pattern matches select at any nesting depth.
     */
    @NonNls
    private static final String PREFIX = ".*/select";
    @NonNls
    private static final String ADD = "add";

    @Override
    public void addRuleInstances(Digester digester) {
        digester.addObjectCreate(PREFIX, SelectSpec.class);

        //forbid content between the xml tags
        digester.addRule(PREFIX, new AbstractRule() {
            @Override
            public void body(String namespace, String name, String text) throws Exception {
                super.body(namespace, name, text);
                if (!text.trim().isEmpty()) {
                    throw EcException.code(ErrorCodes.InvalidParameterValue)
                            .message("Content in the 'select' element is not allowed: '%s'", text)
                            .build();
                }
            }
        });

        //treat nested element values as property values
        SetNestedPropertiesRule rule = new SetNestedPropertiesRule();
        // Child element text is kept untrimmed, so surrounding spaces reach the property values.
        rule.setTrimData(false);
        digester.addRule(PREFIX, rule);

        // Registered after object creation, so the spec on top of the stack is handed to the
        // object beneath it.
        digester.addSetNext(PREFIX, ADD);
    }
}
