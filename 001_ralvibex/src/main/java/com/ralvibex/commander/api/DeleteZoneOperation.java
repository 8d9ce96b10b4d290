/*
 * Deletes a zone in two phases. perform refuses the zone named default, then flags an existing
 * zone as deleted and stores the zone and a wake-up flag on the context. post needs those
 * properties from perform: it triggers the background deleter and then waits through the zone
 * factory, by the zone's UUID, using the request's timeout. perform itself removes nothing.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.Zone;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.log.Log;
import com.ralvibex.log.LogFactory;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;
import com.ralvibex.util.Triggerable;

import org.jetbrains.annotations.NotNull;

@Api(description = "Deletes a zone.", mode = CrudMode.DELETE)
@Permission(
        privilege = Privilege.modify,
        type = SystemObject.class,
        systemType = "zonesAndGateways"
)
@RestMapping(value = "/zones/{zoneName}", method = HttpMethod.DELETE)
public class DeleteZoneOperation
        extends AbstractZoneOperation<ZoneArguments, Void> {
    private static final Log log = LogFactory.getLog(DeleteZoneOperation.class);
    @Lazywired
    private Triggerable m_backgroundDeleter;

    public DeleteZoneOperation() {
        super(ZoneArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ZoneArguments, Void> context)
            throws InterruptedException {
        super.perform(context);
        ZoneArguments args = context.getArguments();
        String name = args.getZoneName();
        // Checked on the name before any lookup, so a request for zone default fails with
        // AccessDenied at the zoneName argument even when no such zone is stored.
        if ("default".equals(name)) {
            throw EcException.code(ErrorCodes.AccessDenied)
                    .location(args.getPath(ArgumentName.zoneName))
                    .message("The default zone cannot be deleted")
                    .build();
        }
        Zone zone = (Zone) m_entityLocator.loadOptional(context);
        // For an unknown zone name, no properties are set and the request still succeeds.
        if (zone != null) {
            // Set even when the zone was already marked, so a repeated delete also triggers the
            // deleter and waits.
            context
                    .setProperty(ArgumentName.wakeupBackgroundDeleter, true);
            context.setProperty(ArgumentName.zone, zone);
            if (!zone.isMarkedForDelete()) {
                if (log.isDebugEnabled()) {
                    log.debug("Marking zone '%s' for deletion", zone.getName());
                }
                // Only a deleted value of 1 is written here; the zone stays stored.
                zone.setDeleted((byte) 1);
            }
        }
        context.setOutcome(new SuccessWithoutResult<Void>());
    }

    @Override
    public void post(@NotNull OperationContext<ZoneArguments, Void> context)
            throws InterruptedException {
        super.post(context);
        if (ConvertUtil.unbox((Boolean) context
                .getProperty(ArgumentName.wakeupBackgroundDeleter))) {
            m_backgroundDeleter.trigger();
            Zone zone = (Zone) context.getProperty(ArgumentName.zone);
            assert zone != null;
            Byte deleted = zone.getDeleted();
            assert deleted != null;
            // Waits by UUID because the zone is identified that way to the factory, using this
            // request's own timeout.
            m_zoneFactory.waitForDeleteToComplete(context.getTimeout(), zone
                    .getUUID());
        }
    }
}
