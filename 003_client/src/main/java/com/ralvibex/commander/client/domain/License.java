/*
 * Read-only view of a license record: customer, feature, expiration date and signature as strings,
 * a nullable grace period, an evaluation flag and the license's property sheet.
 */
package com.ralvibex.commander.client.domain;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public interface License
        extends Audited, Entity, Named {
    public @NonNls @Nullable String getCustomerName();

    public @NonNls @Nullable String getExpirationDate();

    public @NonNls @Nullable String getFeatureName();

    public @Nullable Integer getGracePeriod();

    public PropertySheet getPropertySheet();

    public @NonNls @Nullable String getSignature();

    /**
     * Boxed Boolean, so null is possible besides true and false, and unboxing it without a check
     * throws NullPointerException.
     */
    public @Nullable Boolean isEvaluation();

}
