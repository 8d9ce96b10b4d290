/*
 * Narrows BaseCallback so its type argument is one PropertySheet.
 */
package com.ralvibex.commander.client.responses;

import com.ralvibex.commander.client.domain.PropertySheet;

public interface PropertySheetCallback extends BaseCallback<PropertySheet> {}
