package com.ralvibex.domain;

import com.ralvibex.commander.Type;
import com.ralvibex.persistence.EntityType;

import javax.persistence.Column;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.jetbrains.annotations.NotNull;

@javax.persistence.Entity(name = "License")
@Table(name = "ec_license", uniqueConstraints = @UniqueConstraint(columnNames = {"productName", "featureName"}))
public class LicenseImpl extends AbstractEntity implements LicenseEntity {
    public static final EntityType TYPE = Type.license;

    @Column(nullable = false)
    private String productName;
    @Column(nullable = false)
    private String featureName;

    protected LicenseImpl() {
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

    @NotNull
    @Override
    public String getFeatureName() {
        return featureName;
    }
}
