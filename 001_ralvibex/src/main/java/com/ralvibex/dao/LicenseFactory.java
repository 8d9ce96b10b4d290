package com.ralvibex.dao;

import com.ralvibex.domain.LicenseEntity;
import com.ralvibex.domain.LicenseImpl;
import com.ralvibex.util.Lazywired;

import java.util.List;

import org.hibernate.ScrollMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the licences the server stores.
 */
public class LicenseFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    /**
     * A new stored licence of the product, with an empty sheet for its terms; the caller gives it
     * its feature before the session flushes.
     */
    @NotNull
    public LicenseEntity create(@NotNull String productName) {
        LicenseImpl license = new LicenseImpl(productName);
        m_dao.assignKey(license);
        m_dao.store(license);
        m_propertySheetFactory.create(license);
        return license;
    }

    /**
     * Deletes the licence; without one there is nothing to delete.
     */
    public void delete(@Nullable LicenseEntity license) {
        if (license != null) {
            m_dao.delete(license);
        }
    }

    /**
     * Every stored licence, by product and feature.
     */
    @NotNull
    public ResultsIterator<LicenseEntity> findAll() {
        return new ScrollableResultsIterator<>(m_dao.criteria(LicenseImpl.class).addOrder(Order.asc("productName"))
                .addOrder(Order.asc("featureName")).setComment("findAll").scroll(ScrollMode.FORWARD_ONLY));
    }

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
