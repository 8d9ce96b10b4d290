/*
 * Manages application snapshots by keeping three things in step: the snapshot, an entity revision
 * named after the application and snapshot, and a clone of the application tied to that revision's
 * id. Create attaches the revision and snapshot to the application and then clones the application
 * under the revision id. Rename rebuilds the revision name, and delete removes the clone found by
 * that id before detaching the snapshot and revision. Component versions sit in the snapshot's
 * property sheet, one nested sheet per component, and nested sheets are made when first needed.
 */
package com.ralvibex.commander.dao;

import com.ralvibex.clone.Cloner;
import com.ralvibex.context.Context;
import com.ralvibex.dao.Dao;
import com.ralvibex.dao.PropertySheetFactory;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.ApplicationImpl;
import com.ralvibex.domain.EntityRevision;
import com.ralvibex.domain.Property;
import com.ralvibex.domain.PropertySheet;
import com.ralvibex.domain.PropertySheetPropertyImpl;
import com.ralvibex.domain.Snapshot;
import com.ralvibex.domain.SnapshotEnvironment;
import com.ralvibex.domain.SnapshotImpl;
import com.ralvibex.domain.SnapshotProperties;
import com.ralvibex.domain.StringProperty;
import com.ralvibex.domain.StringPropertyImpl;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.Lazywired;

import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes, finds, renames and deletes the snapshots of applications. A snapshot keeps an entity
 * revision of its application, whose state is a copy of the application made with the snapshot.
 */
public class SnapshotFactory {
    @Lazywired
    private Dao m_dao;
    @Lazywired
    private ApplicationFactory m_applicationFactory;
    /**
     * Makes the application copy for a snapshot, keyed by the revision's id.
     */
    @Lazywired
    private Cloner m_cloner;
    @Lazywired
    private DeploymentHistoryItemFactory m_deploymentHistoryItemFactory;
    @Lazywired
    private PropertySheetFactory m_propertySheetFactory;

    /**
     * A new snapshot of the application as it is now.
     */
    @NotNull
    public Snapshot create(@NotNull Context<?> context, @NotNull Application application, @NotNull String name) {
        // The revision name joins the application and snapshot names with a hyphen, so "app" and
        // "v1" give "app-v1".
        EntityRevision revision = new EntityRevision(application, application.getName() + "-" + name);
        ((ApplicationImpl) application).getEntityRevisions().add(revision);
        Snapshot snapshot = new SnapshotImpl(application, name, revision);
        m_dao.assignKey(snapshot);
        application.getSnapshots().add(snapshot);
        // The clone runs after the revision and snapshot are attached and gets the revision's id.
        // Delete later finds the copy by that same id.
        m_cloner.clone(context, application, application.getName(), application.getProject(), false, revision.getId());
        return snapshot;
    }

    @Nullable
    public Snapshot findByName(@NotNull Application application, @NotNull String name) {
        // Linear search for the first exact, case-sensitive name match, giving null when none
        // matches.
        return application.getSnapshots().stream().filter(snapshot -> snapshot.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The environments the snapshot was deployed to, each with the last such deployment.
     */
    @NotNull
    public Collection<SnapshotEnvironment> findSnapshotEnvironments(@NotNull Snapshot snapshot) {
        // Looks up history items by application and snapshot, leaving the other keys null, and
        // turns each item into one SnapshotEnvironment.
        return m_deploymentHistoryItemFactory.findByKeys(null, snapshot.getApplication(), null, snapshot, true).stream()
                .map(SnapshotEnvironment::new).collect(Collectors.toList());
    }

    /**
     * Sets the version each component of the snapshot deploys, by component name.
     */
    public void setComponentVersions(@NotNull Snapshot snapshot, @NotNull Map<String, String> versions) {
        // A snapshot with no sheet gets one here, so even an empty map leaves the snapshot with a
        // sheet and a component-versions root.
        PropertySheet sheet = snapshot.getPropertySheet() != null ? snapshot.getPropertySheet()
                : m_propertySheetFactory.create(snapshot);
        PropertySheet components = nestedSheet(sheet, SnapshotProperties.COMP_VERSIONS_CONTENT_ROOT.toString());
        // Each entry sets one component's version, and components missing from the map keep their
        // current value.
        versions.forEach((component, version) -> {
            PropertySheet componentSheet = nestedSheet(components, component);
            Property<?> existing = componentSheet.getProperty(SnapshotProperties.COMP_VERSION_KEY.toString());
            // Only a string property is updated in place; in any other case a new string property
            // is added through the factory.
            if (existing instanceof StringProperty) {
                ((StringProperty) existing).setValue(version);
            } else {
                m_propertySheetFactory.add(componentSheet, new StringPropertyImpl(SnapshotProperties.COMP_VERSION_KEY.toString(), version));
            }
        });
    }

    @NotNull
    private PropertySheet nestedSheet(@NotNull PropertySheet sheet, @NotNull String name) {
        Property<?> nested = sheet.getProperty(name);
        // An existing nested sheet is reused. A missing one is added with the parent's owner, so a
        // second call with the same name returns the same sheet.
        if (nested instanceof PropertySheetPropertyImpl) {
            return ((PropertySheetPropertyImpl) nested).getPropertySheet();
        }
        PropertySheetPropertyImpl property = new PropertySheetPropertyImpl(name, sheet.getPropertySheetOwner());
        m_propertySheetFactory.add(sheet, property);
        return property.getPropertySheet();
    }

    /**
     * @throws EcException when the application has a snapshot of the new name
     */
    public void rename(@NotNull Context<?> context, @NotNull Snapshot snapshot, @NotNull String newName) {
        // Renaming to the current name passes. Any other name already used by a snapshot of the
        // application raises the duplicate error.
        if (!newName.equals(snapshot.getName()) && findByName(snapshot.getApplication(), newName) != null) {
            throw EcException.code(SnapshotImpl.TYPE.getDuplicateCode())
                    .location(context.getArgumentSource(ArgumentName.newName))
                    .message("Snapshot '%s' already exists in application '%s'", newName, snapshot.getApplication().getName())
                    .build();
        }
        ((SnapshotImpl) snapshot).setName(newName);
        // Keeps the revision name in the application-hyphen-snapshot form set at creation.
        snapshot.getEntityRevision().setName(snapshot.getApplication().getName() + "-" + newName);
    }

    /**
     * Deletes the snapshot with the revision it keeps, whose copy goes as an application does.
     */
    public void delete(@NotNull Snapshot snapshot) {
        ApplicationImpl application = (ApplicationImpl) snapshot.getApplication();
        // If no copy is found for the revision id, the snapshot and revision are still detached.
        Application copy = m_applicationFactory.findByRevisionId(snapshot.getEntityRevision().getId());
        if (copy != null) {
            m_applicationFactory.delete(copy);
        }
        application.getSnapshots().remove(snapshot);
        application.getEntityRevisions().remove(snapshot.getEntityRevision());
    }
}
