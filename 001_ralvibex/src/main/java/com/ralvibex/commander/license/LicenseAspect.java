package com.ralvibex.commander.license;

import com.ralvibex.dao.LicenseFactory;
import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.license.LicenseManager;
import com.ralvibex.license.LicenseRequirement;
import com.ralvibex.license.NoSuchLicenseException;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks that a valid licence of the maker is stored for the feature an operation needs.
 */
public class LicenseAspect {
    @Lazywired
    private LicenseFactory m_licenseFactory;
    @Lazywired
    private LicenseManager m_licenseManager;

    /**
     * The check of the operation lifecycle: an operation with a {@link LicenseRequirement} runs
     * only with a valid licence of its feature.
     *
     * @throws EcException NoSuchLicense when there is none
     */
    public void checkLicense(@NotNull OperationContext<?, ?> context) {
        LicenseRequirement requirement = context.getOperation().getClass().getAnnotation(LicenseRequirement.class);
        if (requirement != null) {
            try {
                checkLicense(context, requirement.productName(), requirement.featureName(), null,
                        requirement.enforce(), requirement.enforceDatabase());
            } catch (NoSuchLicenseException e) {
                throw EcException.code(ErrorCodes.NoSuchLicense).message(e.getMessage()).build();
            }
        }
    }

    /**
     * @param message         the refusal's message, or null for the usual one
     * @param enforce         false to let the work go on without the licence
     * @param enforceDatabase whether the work also needs the configured database, which the server
     *                        always runs on
     * @throws NoSuchLicenseException when no valid licence of the feature is stored
     */
    public void checkLicense(@NotNull OperationContext<?, ?> context, @NotNull String productName,
                             @NotNull String featureName, @Nullable String message, boolean enforce,
                             boolean enforceDatabase) throws NoSuchLicenseException {
        if (!enforce) {
            return;
        }
        LicenseEntity license = m_licenseFactory.findLicense(productName, featureName);
        if (license == null || !m_licenseManager.isLicenseValid(license)) {
            throw new NoSuchLicenseException(message != null ? message
                    : String.format("No valid license for product '%s', feature '%s' exists.", productName, featureName));
        }
    }
}
