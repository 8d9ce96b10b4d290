/*
 * Creates a zone or updates an existing one, choosing by whether the named zone loads. perform
 * loads or creates the zone and then handles an optional rename with two guards. The first refuses
 * to rename the zone named default, and the second refuses a new name that another zone already
 * has. Any supplied description is applied last. The rename is written directly with setName once
 * both guards pass.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.Zone;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Apis ({
    @Api (
        description = "Creates a new zone.",
        mode = CrudMode.CREATE),
    @Api (
        description = "Modifies a zone.",
        mode = CrudMode.UPDATE)
})
@DslMapping(
    method = "zone",
    positionalArguments = "zoneName",
    description = "A zone or top-level network created as a way to partition a " +
                  "collection of agents to secure them from use by other groups.")
@Permissions ({
    @Permission(
        modes = CrudMode.CREATE,
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "zonesAndGateways"),
    @Permission (
        modes = CrudMode.UPDATE,
        privilege = Privilege.modify,
        type = Zone.class)
})
@RestMappings ({
    @RestMapping (
        value = "/zones",
        method = HttpMethod.POST),
    @RestMapping (
        value = "/zones/{zoneName}",
        method = HttpMethod.PUT)
})
public class CreateOrModifyZoneOperation
    extends AbstractZoneOperation<CreateOrModifyZoneArguments, Zone>
{
    // Used only for the name-uniqueness lookup during a rename.
    @Lazywired
    private Dao m_dao;

    public CreateOrModifyZoneOperation()
    {
        super(CreateOrModifyZoneArguments.class);
    }

    @Override
    public void perform(
        @NotNull final OperationContext<CreateOrModifyZoneArguments, Zone> context)
        throws InterruptedException
    {
        super.perform(context);

        final CreateOrModifyZoneArguments args = context.getArguments();

        //  If the Entity does not exist, create it.
        Zone zone = m_entityLocator.load(context);
        if (zone == null) {
            // A zone has no parent entity, so creating one needs only the zoneName argument.
            zone = m_zoneFactory.create(args.getZoneName());
        }

        final String newName = args.getNewName();
        if (!StringUtil.isEmpty(newName)) {
            // The guard tests the zoneName argument with an exact, case-sensitive match on
            // default.
            if ("default".equals(args.getZoneName())) {
                //  The 'default' zone cannot be renamed
                throw EcException.code(ErrorCodes.AccessDenied)
                    .location(args.getPath(ArgumentName.zoneName))
                    .message("The default zone cannot be renamed")
                    .build();
            }

            // Check if new zone name already exists
            if (!StringUtil.equalsIgnoreCase(zone.getName(), newName)) {
                assert newName != null;
                // The lookup is skipped when the new name equals the current one ignoring case, so
                // renaming zone Build to build cannot collide with itself; any other zone already
                // holding the new name gives DuplicateZoneName.
                if (m_dao.findEntityByName(Type.zone, newName) != null) {
                    throw EcException.code(ErrorCodes.DuplicateZoneName)
                        .location(context.getArgumentSource(ArgumentName.newName))
                        .message("Zone '%s' already exists", newName)
                        .build();
                }
            }

            assert newName != null;
            // Reached only after both guards; for a case-only rename it still writes the new
            // spelling.
            zone.setName(newName);
        }

        String description = args.getDescription();
        // Null keeps the stored description, while an empty string is not null and is still
        // written.
        if (description != null) {
            zone.setDescription(description);
        }

        context.setOutcome(new SuccessWithResult(zone));
    }
}
