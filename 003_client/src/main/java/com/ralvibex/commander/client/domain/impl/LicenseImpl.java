/*
 * Presents one license record held in a CommanderObject through the License interface, reading
 * each field by key at call time rather than copying it. String getters return the stored text as
 * is. Numeric and flag getters parse that text and turn empty or unparsable values into null
 * instead of throwing. The property sheet comes from a child object wrapped anew on each call.
 * Equality and hashing depend only on the class and the wrapped object.
 */
package com.ralvibex.commander.client.domain.impl;

import com.ralvibex.commander.client.domain.License;
import com.ralvibex.commander.client.domain.PropertySheet;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.client.util.StringUtil;
import com.google.common.base.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseImpl implements License {
    /**
     * The only state, and final, so every getter reads the same wrapped object; it must be
     * non-null, because equals and hashCode dereference it.
     */
    private final CommanderObject m_commanderObject;

    public LicenseImpl(CommanderObject co) {
        m_commanderObject = co;
    }

    public boolean equals(Object other) {
        // Two licenses are equal exactly when their wrapped objects are equal, so separately built
        // wrappers over equal responses compare equal.
        return other instanceof LicenseImpl && (((LicenseImpl)other).m_commanderObject.equals(m_commanderObject));
    }

    public int hashCode() {
        // Combines the class with the wrapped object's hash, so equal wrappers, which share both,
        // hash alike.
        return Objects.hashCode(getClass(), m_commanderObject.hashCode());
    }

    @NonNls @Nullable
    public String getCreateTime() {
        return m_commanderObject.getIntrinsic("createTime");
    }

    @NonNls @Nullable
    public String getCustomerName() {
        return m_commanderObject.getIntrinsic("customerName");
    }

    @NonNls @Nullable
    public String getExpirationDate() {
        return m_commanderObject.getIntrinsic("expirationDate");
    }

    @NonNls @Nullable
    public String getFeatureName() {
        return m_commanderObject.getIntrinsic("featureName");
    }

    @Nullable
    public Integer getGracePeriod() {
        String value = m_commanderObject.getIntrinsic("gracePeriod");
        // An empty value gives null before any parsing is tried.
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            // "30" parses to 30, while "30d" or a number beyond the int range throws and also
            // yields null, so a caller cannot tell empty from malformed.
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    @Nullable
    public Long getId() {
        // The id is stored under "licenseId"; "-7" would parse to -7, since no sign or range check
        // is made.
        String value = m_commanderObject.getIntrinsic("licenseId");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignore) {
            return null;
        }
    }

    @NonNls @Nullable
    public String getLastModifiedBy() {
        return m_commanderObject.getIntrinsic("lastModifiedBy");
    }

    @NonNls @Nullable
    public String getModifyTime() {
        return m_commanderObject.getIntrinsic("modifyTime");
    }

    @NonNls @Nullable
    public String getName() {
        // The license name is read from the "productName" key, not a "name" key.
        return m_commanderObject.getIntrinsic("productName");
    }

    @NonNls
    public String getObjectId() {
        // Joins the prefix with the raw id text unparsed, so id "42" gives "license-42", and a
        // null value becomes "license-null" through string concatenation.
        return "license-" + m_commanderObject.getIntrinsic("licenseId");
    }

    @NonNls @Nullable
    public String getOwner() {
        return m_commanderObject.getIntrinsic("owner");
    }

    @NotNull
    public PropertySheet getPropertySheet() {
        // Builds a fresh wrapper on each call; nothing is cached, so two calls return distinct
        // objects.
        PropertySheetImpl propertySheet = new PropertySheetImpl(m_commanderObject.getChild("propertySheet"));
        return propertySheet;
    }

    @NonNls @Nullable
    public String getSignature() {
        return m_commanderObject.getIntrinsic("signature");
    }

    @Nullable
    public Boolean isEvaluation() {
        String value = m_commanderObject.getIntrinsic("evaluation");
        if (StringUtil.isEmpty(value)) {
            return null;
        }
        // Only the text "1" means true; "0", "true" or any other non-empty text gives false.
        return "1".equals(value);
    }
}
