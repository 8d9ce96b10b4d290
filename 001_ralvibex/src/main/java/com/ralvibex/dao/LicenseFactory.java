package com.ralvibex.dao;

import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.domain.LicenseImpl;
import com.ralvibex.util.Lazywired;

import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the licences the server stores.
 */
public class LicenseFactory {
    @Lazywired
    private Dao m_dao;

    @Nullable
    public LicenseEntity findLicense(@NotNull String productName, @NotNull String featureName) {
        return (LicenseEntity) m_dao.criteria(LicenseImpl.class).add(Restrictions.eq("productName", productName))
                .add(Restrictions.eq("featureName", featureName)).setComment("findLicense").uniqueResult();
    }

    /**
     * The licences of the feature, of any product.
     */
    @NotNull
    @SuppressWarnings("unchecked")
    public List<LicenseEntity> findByFeature(@NotNull String featureName) {
        return m_dao.criteria(LicenseImpl.class).add(Restrictions.eq("featureName", featureName))
                .setComment("findByFeature").list();
    }
}
