/*
 * Two property kinds, sheet and string, the same split Property exposes through isSheetProperty()
 * and isStringProperty().
 */
package com.ralvibex.commander.client.domain;

public enum PropertyType {
    sheet, string
}
