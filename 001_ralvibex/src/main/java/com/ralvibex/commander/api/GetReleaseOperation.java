/*
 * Returns one release by name. The @Permission annotation declares read privilege on Release.
 * perform runs in a read-only transaction: it loads the release named by the context's specifier,
 * has ReleaseFactory fill in its runtime details and sets it as the outcome in the ReleaseRun
 * view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.dao.ReleaseFactory;
import com.ralvibex.domain.Release;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
    description="Retrieve a release by name.",
    mode = CrudMode.READ
)
@Permission(privilege=Privilege.read, type = Release.class)
@RestMapping("/releases/{releaseName}")
public class GetReleaseOperation extends AbstractReleaseOperation<ReleaseArguments,Release> {
    @Lazywired private ReleaseFactory m_releaseFactory;

    public GetReleaseOperation() {
        super(ReleaseArguments.class);
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(
        readOnly = true
    )
    public void perform(@NotNull OperationContext<ReleaseArguments, Release> context) throws InterruptedException {
        super.perform(context);
        // loadRequired returns an Entity, which is cast to Release. The runtime details are
        // populated before setOutcome, so the outcome holds the filled-in object.
        Release release = (Release) m_entityLocator.loadRequired(context);
        m_releaseFactory.populateReleaseRuntimeDetails(context, release);
        context.setOutcome(new SuccessWithResult<Release>(release, InfosetViews.ReleaseRun.class));
    }

    @Override
    @NotNull
    public String getLabel(@NotNull OperationContext context) {
        return super.getLabel(context);
    }
}
