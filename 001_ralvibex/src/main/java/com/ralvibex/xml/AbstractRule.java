package com.ralvibex.xml;

import org.apache.commons.digester3.Rule;

/**
 * Base of the project's digester rules.
 */
public abstract class AbstractRule extends Rule {
}
