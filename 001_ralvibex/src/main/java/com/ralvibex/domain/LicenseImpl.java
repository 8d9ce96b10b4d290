/*
 * JPA entity for a stored licence, with at most one row per product and feature pair in
 * ec_license. Scalar fields are plain getter and setter pairs. The licence's terms live in the
 * inherited property sheet and are read out as a string map by getLicenseProperties.
 */
package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.infoset.Infoset;
import com.ralvibex.persistence.EntityType;
import com.ralvibex.property.PropertyUtil;

import java.util.Date;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The unique constraint on productName and featureName makes the database reject a second licence
 * for the same product and feature.
 */
@javax.persistence.Entity(name = "License")
@Table(name = "ec_license", uniqueConstraints = @UniqueConstraint(columnNames = {"productName", "featureName"}))
public class LicenseImpl extends AbstractPropertySheetContainer implements LicenseEntity {
    // Returned by getEntityType for every instance.
    public static final EntityType TYPE = Type.license;

    // Only productName carries a not-null column constraint.
    @Column(nullable = false)
    private String productName;
    private String featureName;
    private String customerName;
    // TemporalType.DATE stores only the day, so any time of day set here is lost once the entity
    // is saved and reloaded.
    @Temporal(TemporalType.DATE)
    private Date expirationDate;
    // Boxed so that it can be null when the licence sets no grace period.
    private Integer gracePeriod;
    private boolean evaluation;
    private boolean registeredHostLicenseCompatibilityEnabled;
    // Lob because the signature text can exceed an ordinary column's length.
    @Lob
    private String signature;

    // No-argument constructor for JPA to use when loading rows.
    protected LicenseImpl() {
    }

    // Sets only the product. The feature and every other field keep their defaults until the
    // setters are called.
    public LicenseImpl(@NotNull String productName) {
        this.productName = productName;
    }

    @NotNull
    @Override
    public EntityType getEntityType() {
        return TYPE;
    }

    @NotNull
    @Override
    public String getProductName() {
        return productName;
    }

    public void setProductName(@NotNull String productName) {
        this.productName = productName;
    }

    @NotNull
    @Override
    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(@NotNull String featureName) {
        this.featureName = featureName;
    }

    @Nullable
    @Override
    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(@Nullable String customerName) {
        this.customerName = customerName;
    }

    @Infoset
    @Nullable
    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(@Nullable Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Infoset
    @Nullable
    public Integer getGracePeriod() {
        return gracePeriod;
    }

    public void setGracePeriod(@Nullable Integer gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    @Infoset
    public boolean isEvaluation() {
        return evaluation;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    @Override
    public boolean isRegisteredHostLicenseCompatibilityEnabled() {
        return registeredHostLicenseCompatibilityEnabled;
    }

    public void setRegisteredHostLicenseCompatibilityEnabled(boolean enabled) {
        registeredHostLicenseCompatibilityEnabled = enabled;
    }

    @Infoset
    @Nullable
    public String getSignature() {
        return signature;
    }

    public void setSignature(@Nullable String signature) {
        this.signature = signature;
    }

    @NotNull
    @Override
    public Map<String, String> getLicenseProperties() {
        PropertySheet sheet = getPropertySheet();
        // With no property sheet this returns an empty immutable map, so callers get no terms
        // instead of null.
        return sheet == null ? Map.of() : PropertyUtil.fromProperties(sheet);
    }
}
