package com.ralvibex.domain;

/**
 * A licence the server stores; its terms are the properties of its sheet.
 */
public interface LicenseEntity extends License, Entity, PropertySheetContainer {
}
