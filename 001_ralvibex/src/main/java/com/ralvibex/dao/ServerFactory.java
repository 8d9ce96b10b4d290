package com.ralvibex.dao;

import com.ralvibex.domain.PropertyContainer;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetContainer;
import com.ralvibex.domain.PropertySheetImpl;
import com.ralvibex.util.Lazywired;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the server object, whose properties hold the server's settings and defaults.
 */
public class ServerFactory {
    @Lazywired
    private SystemObjectFactory m_systemObjectFactory;

    /**
     * The properties of the server object; none while it has no property sheet.
     */
    @NotNull
    public PropertyContainer getServer() {
        PropertySheet sheet = ((PropertySheetContainer) m_systemObjectFactory.findByType(SystemObjectFactory.SERVER))
                .getPropertySheet();
        return sheet != null ? sheet : new PropertySheetImpl(null);
    }
}
