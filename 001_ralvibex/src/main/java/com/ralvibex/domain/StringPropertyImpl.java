/*
 * Stores a property whose value is a string as a JPA entity audited by Envers, told apart from
 * other properties by the discriminator value "string"; the entities it refers to are not audited.
 * The value is a LOB, so it may be long text, and it may be null.
 */
package com.ralvibex.domain;

import com.ralvibex.infoset.Infoset;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Lob;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@javax.persistence.Entity(name = "StringProperty")
@DiscriminatorValue("string")
@org.hibernate.envers.Audited(targetAuditMode = org.hibernate.envers.RelationTargetAuditMode.NOT_AUDITED)
public class StringPropertyImpl extends AbstractProperty<String> implements StringProperty {
    @Lob
    private String value;
    /**
     * Expansion is on for a new property until setExpandable(false) is called.
     */
    private boolean expandable = true;
    /**
     * Set through setCounter and stored with the property; this class offers no getter for it.
     */
    private boolean counter;

    protected StringPropertyImpl() {
    }

    public StringPropertyImpl(@NotNull String name, @Nullable String value) {
        super(name);
        this.value = value;
    }

    @Infoset
    @Nullable
    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(@Nullable String value) {
        this.value = value;
    }

    @Infoset
    @Override
    public boolean isExpandable() {
        return expandable;
    }

    @Override
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    @Override
    public void setCounter(boolean counter) {
        this.counter = counter;
    }

    @Override
    public boolean isNested() {
        // A string property holds no child properties.
        return false;
    }

    @NotNull
    @Override
    public StringProperty clone() throws CloneNotSupportedException {
        return (StringProperty) super.clone();
    }
}
