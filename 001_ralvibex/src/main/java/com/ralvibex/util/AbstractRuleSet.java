package com.ralvibex.util;

import org.apache.commons.digester3.RuleSetBase;

/**
 * Digester rules that turn an argument's repeated elements into objects. Patterns are regular
 * expressions matched against the element path, as in ".*&#47;actualParameter.*".
 */
public abstract class AbstractRuleSet extends RuleSetBase {
}
