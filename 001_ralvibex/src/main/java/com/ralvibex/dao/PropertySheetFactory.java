package com.ralvibex.dao;

import com.ralvibex.commander.Type;
import com.ralvibex.domain.AbstractProperty;
import com.ralvibex.domain.Entity;
import com.ralvibex.domain.EntityReference;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetImpl;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.SystemObject;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes property sheets and adds properties to them; a sheet is contained in the entity that owns
 * it.
 */
public class PropertySheetFactory extends DefaultEntityFactory<PropertySheet> {
    @NotNull private final Dao m_dao;

    public PropertySheetFactory(@NotNull Dao dao, @NotNull SystemObjectFactory systemObjectFactory) {
        super(Type.propertySheet, dao, systemObjectFactory);
        m_dao = dao;
    }

    /**
     * Gives the container a new, empty sheet. The sheet of the one system object with properties
     * is owned by "server", as the code that reloads the settings on their change looks for.
     */
    @NotNull
    public PropertySheet create(@NotNull PropertySheetContainer container) {
        EntityReference owner = container instanceof SystemObject
                ? new EntityReference(Type.server, container.getId()) : EntityReference.to(container);
        PropertySheet sheet = m_dao.store(new PropertySheetImpl(owner));
        container.setPropertySheet(sheet);
        return sheet;
    }

    public void add(@NotNull PropertySheet sheet, @NotNull AbstractProperty<?> property) {
        if (property instanceof PropertySheetPropertyImpl) {
            m_dao.assignKey(((PropertySheetPropertyImpl) property).getPropertySheet());
        }
        ((PropertySheetImpl) sheet).addProperty(property);
        m_dao.store(property);
    }

    /**
     * The sheet that holds the sheet as a nested one, null for an object's own sheet.
     */
    @Nullable
    public PropertySheet getParentSheet(@NotNull PropertySheet sheet) {
        PropertySheetPropertyImpl holder = getHolder(sheet);
        return holder == null ? null : holder.getParentSheet();
    }

    /**
     * A nested sheet is named by the property that holds it.
     */
    @NotNull
    @Override
    public String getName(@NotNull PropertySheet sheet) {
        PropertySheetPropertyImpl holder = getHolder(sheet);
        return holder == null ? super.getName(sheet) : holder.getName();
    }

    @Nullable
    private PropertySheetPropertyImpl getHolder(@NotNull PropertySheet sheet) {
        return (PropertySheetPropertyImpl) m_dao.criteria(PropertySheetPropertyImpl.class)
                .add(Restrictions.eq("propertySheet", sheet)).uniqueResult();
    }

    @Nullable
    @Override
    public Entity getContainer(@NotNull PropertySheet sheet) {
        EntityReference owner = sheet.getPropertySheetOwner();
        return owner == null ? null : m_dao.findEntityByReference(owner);
    }
}
