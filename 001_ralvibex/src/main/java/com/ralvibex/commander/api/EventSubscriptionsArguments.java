/*
 * Adds no arguments; all of them are inherited from the email notifier arguments.
 */
package com.ralvibex.commander.api;

public interface EventSubscriptionsArguments extends EmailNotifierArguments {
}
