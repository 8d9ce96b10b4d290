/*
 * Returns one artifact found by its name in the REST path, with read privilege on the artifact
 * type declared through the Permission annotation. The parent class is given the argument type,
 * and the entity locator resolves the artifact from those arguments. A missing artifact ends the
 * operation with an error rather than an empty result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Artifact;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Find an artifact by name.", mode = CrudMode.READ)
@Permission(privilege=Privilege.read, type = Artifact.class)
@RestMapping({"/artifacts/{artifactName}"})
public class GetArtifactOperation extends AbstractArtifactOperation<ArtifactArguments, Artifact> {
    public GetArtifactOperation() {
        super(ArtifactArguments.class);
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(@NotNull OperationContext<ArtifactArguments, Artifact> context)
            throws InterruptedException {
        // The super call runs before the artifact is loaded, so the inherited operation steps
        // happen first.
        super.perform(context);

        Artifact artifact = m_entityLocator.loadRequired(context);

        context.setOutcome(new SuccessWithResult<>(artifact, InfosetViews.Details.class));
    }
}
