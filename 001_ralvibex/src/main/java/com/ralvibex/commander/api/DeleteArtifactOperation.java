/*
 * Deletes an artifact in two phases. perform marks the artifact as deleted and leaves flags in the
 * operation context. post then wakes a background deleter and waits, within the context timeout,
 * for the artifact factory to report that the delete of that UUID has finished. A missing artifact
 * gives success with no trigger and no wait.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.domain.Artifact;
import com.ralvibex.domain.SystemObject;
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

@Api(description = "Deletes an artifact.", mode = CrudMode.DELETE)
@Permission(type = SystemObject.class, systemType = "artifacts", privilege = Privilege.modify)
@RestMapping(method = HttpMethod.DELETE, value = "/artifacts/{artifactName}")
public class DeleteArtifactOperation extends AbstractArtifactOperation<ArtifactArguments, Void> {

    private static final Log log = LogFactory.getLog(DeleteArtifactOperation.class);
    /**
     * Triggered from post, only after perform has found an artifact.
     */
    @Lazywired
    private Triggerable m_backgroundDeleter;

    public DeleteArtifactOperation() {
        super(ArtifactArguments.class);
        setMode(CrudMode.DELETE);
    }

    @Override
    public void perform(@NotNull OperationContext<ArtifactArguments, Void> context) throws InterruptedException {
        super.perform(context);

        // loadOptional may return null. A missing artifact is not an error and goes straight to
        // success.
        Artifact artifact = m_entityLocator.loadOptional(context);
        if (artifact != null) {
            // These context properties carry state from perform to post, which reads them to
            // decide whether to trigger and wait and which artifact to wait for.
            context.setProperty(ArgumentName.wakeupBackgroundDeleter, true);
            context.setProperty(ArgumentName.artifact, artifact);

            // An artifact that is already marked keeps its deleted byte as it is, but the flags
            // are still set, so a repeated delete triggers and waits again.
            if (!artifact.isMarkedForDelete()) {
                if (log.isDebugEnabled()) {
                    log.debug("Marking artifact '%s' for deletion", artifact.getName());
                }
                artifact.setDeleted((byte) 1);
            }
        }

        context.setOutcome(new SuccessWithoutResult());
    }

    @Override
    public void post(@NotNull OperationContext<ArtifactArguments, Void> context) throws InterruptedException {

        super.post(context);

        // The flag is set only when perform found an artifact, so for a missing artifact post does
        // nothing beyond the base class.
        if (ConvertUtil.unbox((Boolean) context.getProperty(ArgumentName.wakeupBackgroundDeleter))) {
            // Triggering happens before the wait so the background deleter can work while this
            // thread blocks on waitForDeleteToComplete.
            m_backgroundDeleter.trigger();

            Artifact artifact = context.getProperty(ArgumentName.artifact);
            assert artifact != null;

            Byte deleted = artifact.getDeleted();

            assert deleted != null;

            m_artifactFactory
                    .waitForDeleteToComplete(context.getTimeout(), artifact.getUUID());
        }
    }
}
