package com.ralvibex.commander.api;

import com.ralvibex.context.Context;
import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.TransactionalOperationSupport;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Arguments;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract operation class for operations in the license entity category.
 */
public abstract class AbstractLicenseOperation<A extends Arguments, R> extends TransactionalOperationSupport<A, R> {

    @Lazywired
    protected LicenseFactory m_licenseFactory;

    /** Constructs a new AbstractLicenseOperation. */
    protected AbstractLicenseOperation() {
    }

    /** Constructs a new AbstractLicenseOperation. */
    protected AbstractLicenseOperation(Class<A> argClass) {
        super(argClass);
    }

    /**
     * Loads a {@link LicenseEntity} based on the specified product and feature name.
     *
     * @param context     the current operation context
     * @param mode        the mode in which the license will be loaded (create, update, read)
     * @param productName the name of the product for the target license
     * @param featureName the name of the feature for the target license
     * @return the loaded {@link LicenseEntity}
     * @throws EcException if a license cannot be found or already exists, depending on the mode
     */
    @Nullable
    protected LicenseEntity loadLicense(
            @NotNull Context<?> context,
            @NotNull CrudMode mode,
            @NotNull @NonNls String productName,
            @NotNull @NonNls String featureName) {
        // The lookup runs for every mode before the mode check.
        LicenseEntity license = m_licenseFactory.findLicense(productName, featureName);

        // CREATE requires that no license exists and READ/UPDATE require one. Any other mode
        // returns the lookup result unchecked, which may be null.
        switch (mode) {
            case CREATE:
                if (license != null) {
                    // The error is reported at the featureName argument, since product plus
                    // feature identify the license.
                    throw EcException.code(ErrorCodes.DuplicateLicense)
                        .location(context.getArgumentSource(ArgumentName.featureName))
                        .message("A '%s' license for '%s' already exists.", featureName, productName)
                        .build();
                }
                break;
            case READ:
            case UPDATE:
                if (license == null) {
                    throw EcException.code(ErrorCodes.NoSuchLicense)
                        .location(context.getArgumentSource(ArgumentName.featureName))
                        .message("No license for product '%s', feature '%s' exists.", productName, featureName)
                        .build();
                }
                break;
        }

        // After a successful CREATE check this is always null.
        return license;
    }
}
