/*
 * Declares the localizable label texts for component screens, such as loading, location, name,
 * results and search labels; each method is annotated as never returning null.
 */
package com.ralvibex.commander.gwt.client;

import com.google.gwt.i18n.client.Constants;

import org.jetbrains.annotations.NotNull;

public interface ComponentBaseConstants extends Constants {
    @NotNull
    String groupPickerLabel_text();

    @NotNull
    String loadingLabel_text();

    @NotNull
    String locationLabel_text();

    @NotNull
    String nameLabel_text();

    @NotNull
    String resultsLabel_text();

    @NotNull
    String searchLabel_text();

    @NotNull
    String enterSearchLabel_text();
}
