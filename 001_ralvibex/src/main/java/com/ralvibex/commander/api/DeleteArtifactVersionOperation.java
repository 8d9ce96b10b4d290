package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes an artifact version with the records of its retrievals. Like deleting an artifact, it
 * needs modify on the "artifacts" system object, and a version that is not there is no error.
 */
@Api(description = "Deletes an artifact version.", mode = CrudMode.DELETE)
@Permission(type = SystemObject.class, systemType = "artifacts", privilege = Privilege.modify)
@RestMapping(method = HttpMethod.DELETE, value = "/artifactVersions/{artifactVersionName}")
public class DeleteArtifactVersionOperation extends AbstractArtifactVersionOperation<ArtifactVersionArguments, Void> {
    public DeleteArtifactVersionOperation() {
        super(ArtifactVersionArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ArtifactVersionArguments, Void> context) throws InterruptedException {
        super.perform(context);

        ArtifactVersion artifactVersion = m_entityLocator.loadOptional(context);
        if (artifactVersion != null) {
            m_artifactVersionFactory.delete(artifactVersion);
        }
        context.setOutcome(new SuccessWithoutResult());
    }
}
