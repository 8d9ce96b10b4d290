/*
 * Lists the applications in a project and can narrow them to those with a component that
 * references a given component in a given project. The project is loaded first, and then the two
 * reference arguments are checked as a pair. Applications are streamed from the project factory,
 * optionally with entity revisions, and each one is kept or dropped by comparing its components'
 * reference fields. The kept applications are returned with the Details view.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ProjectEntityRevisionArguments;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Project;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.CollectionUtil;
import com.ralvibex.util.ConvertUtil;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(description = "Retrieve all applications in a project.", mode = CrudMode.READ)
@RestMapping(value = "/projects/{projectName}/applications", resource = "application")
public class GetApplicationsOperation
        extends EntityCrudSupport<ProjectEntityRevisionArguments, Collection<Application>> {
    @Lazywired
    private ProjectFactory m_projectFactory;

    @Lazywired
    private QueryHelper m_queryHelper;

    public GetApplicationsOperation() {
        super(ProjectEntityRevisionArguments.class, Type.application.getContainers());
        setMode(CrudMode.READ);
    }

    @Transactional(readOnly = true)
    @Override
    public void perform(
            @NotNull OperationContext<ProjectEntityRevisionArguments, Collection<Application>> context)
            throws InterruptedException {
        super.perform(context);

        Project project = m_entityLocator.loadRequired(context);
        Collection<Application> result = new ArrayList<>();

        ProjectEntityRevisionArguments args = context.getArguments();
        String refComponentName = args.getReferenceComponentName();
        String refComponentProjectName = args.getReferenceComponentProject();
        // The reference arguments must be given together or not at all. For example, a reference
        // component name without a project throws InvalidProjectName, and a project without a name
        // throws InvalidComponentName.
        if (refComponentName != null) {
            if (refComponentProjectName == null)
                throw EcException.code(ErrorCodes.InvalidProjectName)
                        .message("Invalid get referencing application arguments. Please provide referenceComponentProjectName.")
                        .build();
        } else if (refComponentProjectName != null) {
            throw EcException.code(ErrorCodes.InvalidComponentName)
                    .message("Invalid get referencing application arguments. Please provide referenceComponentName")
                    .build();
        }

        // The include-entity-revisions flag is unboxed through ConvertUtil before it is passed to
        // the factory query.
        try (ResultsIterator<Application> applications = m_projectFactory.findApplications(context, project,
                ConvertUtil.unbox(args.getIncludeEntityRevisions()))) {
            for (Application application : applications) {
                // With no reference filter, every application from the project is kept.
                if (refComponentName == null && refComponentProjectName == null) {
                    result.add(application);
                } else if (!CollectionUtil.isEmpty(application.getComponents())) {
                    Collection<Component> m_components = application.getComponents().values();
                    // Both reference fields are compared case-insensitively. A component with
                    // reference name "Web" in project "Shop" matches the arguments "web" and
                    // "shop". A null reference field on a component makes equalsIgnoreCase return
                    // false, so that component does not match.
                    Collection<Component> compList = m_components
                            .stream()
                            .filter(component -> refComponentName.equalsIgnoreCase(component.getRefComponentName()))
                            .filter(component -> refComponentProjectName
                                    .equalsIgnoreCase(component.getRefComponentProjectName()))
                            .collect(Collectors.toList());
                    // One matching component is enough to keep the application; the matched
                    // components themselves are not returned.
                    if (compList.size() > 0)
                        result.add(application);
                }

            }
        }
        context.setOutcome(new SuccessWithResult<Collection<Application>>(result, InfosetViews.Details.class));
    }
}
