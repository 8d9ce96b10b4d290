/*
 * Adds names to, or removes names from, an artifact version's dependent list. One class serves
 * both APIs, and the CRUD mode picks the branch: CREATE for PUT on dependents and DELETE for
 * DELETE. After the base perform, it loads the artifact version, works out which requested names
 * would actually change the list, and edits the list returned by getDependentArtifacts directly.
 * It reports success without a result.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.dao.SessionManager;
import com.ralvibex.domain.ArtifactVersion;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.SuccessWithoutResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@Apis(value = {
        @Api(name = "addDependentsToArtifactVersion",
                description = "Adds a dependent artifact version query to an existing artifact. Dependent artifact versions are retrieved when the parent artifact version is retrieved.",
                mode = CrudMode.CREATE),
        @Api(name = "removeDependentsFromArtifactVersion",
                description = "Remove a list of dependent artifact versions from an existing artifact version.",
                mode = CrudMode.DELETE)}
)
@Permission(type = ArtifactVersion.class, privilege = Privilege.modify, modes = {CrudMode.CREATE, CrudMode.DELETE})
@RestMappings({
        @RestMapping(value = "/artifactVersions/{artifactVersionName}/dependents", api = "addDependentsToArtifactVersion", method = HttpMethod.PUT, resource = "artifactVersion"),
        @RestMapping(value = "/artifactVersions/{artifactVersionName}/dependents", api = "removeDependentsFromArtifactVersion", method = HttpMethod.DELETE, resource = "artifactVersion")
})
public class ArtifactVersionMembershipOperation
        extends AbstractArtifactVersionOperation<ArtifactVersionMembershipArguments, Void> {

    @Lazywired
    private SessionManager m_sessionManager;

    public ArtifactVersionMembershipOperation() {
        super(ArtifactVersionMembershipArguments.class);
    }

    @Override
    public void perform(@NotNull OperationContext<ArtifactVersionMembershipArguments, Void> context) throws
            InterruptedException {
        super.perform(context);

        ArtifactVersionMembershipArguments args = context.getArguments();
        // The version is resolved from the context by type; the assert only records that
        // loadRequired does not return null here.
        ArtifactVersion artifactVersion = m_entityLocator.loadRequired(context, Type.artifactVersion);
        assert artifactVersion != null;

        Collection<String> dependentArtifactVersions = CollectionUtil.nullToEmpty(args.getDependentArtifactVersions());

        List<String> existingDependentArtifactVersions = artifactVersion.getDependentArtifacts();
        // Nothing changes when the version has no dependent list or the request names none; no new
        // list is created for a version that lacks one.
        if (null != existingDependentArtifactVersions && !dependentArtifactVersions.isEmpty()) {
            Collection<String> modifiedDependentArtifactVersions = new ArrayList<>(dependentArtifactVersions);
            if (getMode() == CrudMode.CREATE) {
                // In CREATE, names already present are dropped first so that addAll does not
                // duplicate them. For example, existing [a, b] with request [b, c] adds only c,
                // giving [a, b, c].
                modifiedDependentArtifactVersions.removeAll(existingDependentArtifactVersions);
                existingDependentArtifactVersions.addAll(modifiedDependentArtifactVersions);
            } else { // Mode is DELETE
                // In DELETE, only requested names found in the list are kept and then removed. For
                // example, existing [a, b, c] with request [b, d] removes b, leaving [a, c].
                modifiedDependentArtifactVersions.retainAll(existingDependentArtifactVersions);
                existingDependentArtifactVersions.removeAll(modifiedDependentArtifactVersions);
            }
        }

        context.setOutcome(new SuccessWithoutResult());
    }
}
