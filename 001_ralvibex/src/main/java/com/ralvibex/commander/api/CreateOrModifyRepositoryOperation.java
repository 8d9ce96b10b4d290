/*
 * Creates an artifact repository or updates an existing one in a single operation; which path runs
 * depends on whether the named repository already loads. validateArguments only rejects a
 * malformed URL. perform applies a rename, description, disabled flag, URL and zone, each only
 * when supplied, then sets the repository as the outcome. In UPDATE mode a zone move needs modify
 * privilege on both the old and the new zone. A create without a zone falls back to the zone named
 * 'default'.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.dao.Dao;
import com.ralvibex.domain.Repository;
import com.ralvibex.domain.SystemObject;
import com.ralvibex.domain.Zone;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.net.MalformedURLException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

import static com.ralvibex.commander.Type.zone;
import static com.ralvibex.errors.EcException.code;
import static com.ralvibex.errors.ErrorCodes.DuplicateRepositoryName;
import static com.ralvibex.errors.ErrorCodes.InvalidUrl;
import static com.ralvibex.util.CrudMode.CREATE;
import static com.ralvibex.util.CrudMode.UPDATE;
import static com.ralvibex.util.HttpMethod.POST;
import static com.ralvibex.util.HttpMethod.PUT;
import static com.ralvibex.util.Privilege.modify;
import static com.ralvibex.util.StringUtil.equalsIgnoreCase;
import static com.ralvibex.util.StringUtil.isEmpty;

@Apis({
    @Api(
        mode = CREATE,
        description = "Creates a new artifact repository."
    ),
    @Api(
        mode = UPDATE,
        description = "Modifies an existing artifact repository."
    )
})
@DslMapping(method = "repository", positionalArguments = "repositoryName")
@Permissions({
               // Creating needs modify on the system-level repositories object, because no
               // repository exists to check yet. Updating needs modify on the repository itself.
               @Permission(modes = CREATE, privilege = modify, type = SystemObject.class, systemType = "repositories"),
               @Permission(modes = UPDATE, privilege = modify, type = Repository.class)
})
@RestMappings({
                @RestMapping(value = "/repositories", method = POST),
                @RestMapping(value = "/repositories/{repositoryName}", method = PUT)
})
public class CreateOrModifyRepositoryOperation extends
                                               AbstractRepositoryOperation<CreateOrModifyRepositoryArguments, Repository> {

  @Lazywired private Dao m_dao;
  // Used only to check modify privilege on zones when a repository's zone is set.
  @Lazywired private ZoneFactory m_zoneFactory;

  public CreateOrModifyRepositoryOperation() {
    super(CreateOrModifyRepositoryArguments.class);
  }

  @Override public void perform(final @NotNull OperationContext<CreateOrModifyRepositoryArguments,
      Repository> context) throws InterruptedException {
    super.perform(context);
    CreateOrModifyRepositoryArguments args = context.getArguments();
    Repository repository = m_entityLocator.load(context);
    if (repository == null) {
      repository = m_repositoryFactory.create(args.getRepositoryName());
    }

    String newName = args.getNewName();
    // An empty new name is ignored just like a null one. The duplicate lookup is skipped when the
    // name differs only by case, so 'Repo' becomes 'repo' without a search. Otherwise any
    // repository-type entity with that name blocks the rename.
    if (!isEmpty(newName)) {
      if (!equalsIgnoreCase(repository.getName(), newName)) {
        assert newName != null;
        if (m_dao.findEntityByName(Type.repository, newName) != null) {
          throw code(DuplicateRepositoryName)
            .location(context.getArgumentSource(ArgumentName.newName))
            .message("Repository '%s' already exists", newName)
            .build();
        }
      }
      repository.setName(newName);
    }
    String description = args.getDescription();
    Boolean disabled = args.isRepositoryDisabled();
    String url = args.getUrl();
    String zoneName = args.getZoneName();
    // Null arguments leave the current value untouched; the disabled flag is a boxed Boolean, so
    // an absent flag is distinct from false.
    if (description != null) {
      repository.setDescription(description);
    }
    if (disabled != null) {
      repository.setDisabled(disabled);
    }
    if (url != null) {
      repository.setUrl(url);
    }
    // The target zone is resolved before any privilege check, and modify on the new zone is
    // checked in both modes.
    if (zoneName != null) {
      Zone newZone = m_entityLocator.loadRequired(context, zone.specifier(zoneName));
      if (getMode() == UPDATE) {
        // moving an existing repository also needs modify privilege on its current zone
        m_zoneFactory.checkModifyPrivilegeForZone(context, repository.getZone());
      }
      m_zoneFactory.checkModifyPrivilegeForZone(context, newZone);
      repository.setZone(newZone);
    }
    else if (getMode() == CREATE) {
      final Zone zone = m_entityLocator.loadRequired(context, Type.zone.specifier("default"));
      repository.setZone(zone);
    }
    context.setOutcome(new SuccessWithResult<>(repository));
  }

  @Override public void validateArguments(final @NotNull OperationContext<CreateOrModifyRepositoryArguments,
      Repository> context) throws InterruptedException {
    super.validateArguments(context);
    CreateOrModifyRepositoryArguments args = context.getArguments();
    String url = args.getUrl();

    // Only a non-empty URL is checked, by constructing java.net.URL. A value with no scheme, such
    // as 'host/path', throws MalformedURLException and becomes InvalidUrl. The parsed URL is not
    // kept.
    if (!isEmpty(url)) {
      try {
        new URL(url);
      }
      catch (MalformedURLException e) {
        throw code(InvalidUrl)
          .cause(e)
          .message("repository url is invalid")
          .build();
      }
    }
  }

}
