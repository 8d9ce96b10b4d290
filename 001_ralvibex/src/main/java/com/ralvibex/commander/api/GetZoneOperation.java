/*
 * Looks up one zone by the name in its path as a read-only call requiring read privilege on Zone.
 * perform runs the inherited step, loads the zone with the entity locator and sets it as a success
 * outcome shown in the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Zone;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description = "Find a zone by name.",
    mode = CrudMode.READ
)
@Permission(privilege = Privilege.read, type = Zone.class)
@RestMapping(value = "/zones/{zoneName}")
public class GetZoneOperation extends AbstractZoneOperation<ZoneArguments, Zone> {

    public GetZoneOperation() {
        super(ZoneArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<ZoneArguments, Zone> context) throws InterruptedException {
        super.perform(context);
        // The cast takes for granted that the locator returns a Zone for zone arguments.
        Zone zone = (Zone) m_entityLocator.loadRequired(context);
        context.setOutcome(new SuccessWithResult(zone, InfosetViews.Details.class));
    }
}
