/*
 * Answers a read-only request for the schedules of a project, choosing one of three lookups from
 * which optional names are given. With no application name it returns the project's schedules and
 * filters out workflow schedules unless asked for them. With an application but no process it
 * returns the application's schedules and fills in missing environment names from each schedule's
 * tier map. With a process it returns that process's schedules on the named tier map, each stamped
 * with the tier map's environment. validateArguments makes sure processName and tierMapName each
 * come with the other names, which the process branch relies on.
 */
package com.ralvibex.commander.api;

import com.ralvibex.apidoc.Api;
import com.ralvibex.commander.Type;
import com.ralvibex.commander.dao.ApplicationFactory;
import com.ralvibex.commander.dao.ProcessFactory;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.commander.dao.TierMapFactory;
import com.ralvibex.dao.ResultsIterator;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Project;
import com.ralvibex.domain.Schedule;
import com.ralvibex.domain.TierMap;
import com.ralvibex.errors.EcException;
import com.ralvibex.errors.ErrorCodes;
import com.ralvibex.infoset.InfosetViews;
import com.ralvibex.operation.EntityCrudSupport;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.util.ArgumentName;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.Lazywired;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.springframework.transaction.annotation.Transactional;

@Api(
        description = "Retrieve all schedules in a project.",
        mode = CrudMode.READ
)
@RestMapping(resource = "schedule", value = "/projects/{projectName}/schedules")
public class GetSchedulesOperation
        extends EntityCrudSupport<GetSchedulesArguments, Collection<Schedule>>
{
    @Lazywired
    private ProjectFactory m_projectFactory;

    @Lazywired
    private ApplicationFactory m_applicationFactory;

    @Lazywired
    private TierMapFactory m_tierMapFactory;

    @Lazywired
    private ProcessFactory m_processFactory;

    public GetSchedulesOperation()
    {
        super(GetSchedulesArguments.class, Type.schedule.getContainers());
        setMode(CrudMode.READ);
    }

    @Override
    @Transactional(readOnly = true)
    public void perform(@NotNull OperationContext<GetSchedulesArguments, Collection<Schedule>> context)
            throws InterruptedException
    {
        super.perform(context);
        // The project is loaded on every path, but only the whole-project branch below reads it.
        final Project project = m_entityLocator.loadRequired(context);
        final GetSchedulesArguments args = context.getArguments();
        Collection<Schedule> results = new ArrayList<>();
        final String projectName = args.getProjectName();
        final String processName = args.getProcessName();
        final String applicationName = args.getApplicationName();
        final String tierMapName = args.getTierMapName();

        // Each of these stays null unless its branch sets it; only the process branch sets process
        // and tierMap.
        Application application = null;
        com.ralvibex.domain.Process process = null;
        TierMap tierMap = null;

        // An empty application name selects the project-wide lookup; otherwise the process name
        // decides between the application and process lookups.
        if (StringUtil.isEmpty(applicationName)) {
            // Look for schedules for the whole project
            try (ResultsIterator<Schedule> schedules = m_projectFactory.findSchedules(context, project)) {
                for (Schedule schedule : schedules) {
                    // && binds tighter than ||, so a schedule without a workflow name is always
                    // kept. A schedule with a workflow is kept only when includeWorkflows is
                    // non-empty and not "0": "1" keeps it, while "0" or an empty value drops it.
                    if (schedule.getWorkflowName() == null || StringUtil.isNotEmpty(args.getIncludeWorkflows()) &&
                            !"0".equals(args.getIncludeWorkflows())) {
                        results.add(schedule);
                    }
                }
            }
        } else {
            application = m_entityLocator.loadRequired(context, Type.application);
            if (StringUtil.isEmpty(processName) && StringUtil.isNotEmpty(applicationName)) {
                // Look for schedules for the application
                try (ResultsIterator<Schedule> schedules = m_applicationFactory.findSchedules(context, application)) {
                    for (Schedule schedule : schedules) {
                        // Only schedules with no environment name are filled in; a schedule whose
                        // tier map is not found on the application is still added, with a null
                        // environment.
                        if (schedule.getEnvironmentName() == null) {
                            // Fill in the environment name from the schedule's tier map
                            final TierMap map = m_tierMapFactory.findByName(application, schedule.getTierMapName());
                            if (map != null) {
                                schedule.setEnvironmentName(map.getEnvironmentName());
                            }
                        }
                        results.add(schedule);
                    }
                }
            } else {
                // Look for schedules for process
                process = m_entityLocator.loadRequired(context, Type.process);
                // The tier map is looked up on the loaded application; validateArguments has
                // already required tierMapName on this path.
                tierMap = application.getTierMap(tierMapName);
                // A missing tier map fails the request with NoSuchTierMap and points at the
                // tierMapName argument.
                if (tierMap == null) {
                    throw EcException
                            .code(ErrorCodes.NoSuchTierMap)
                            .location(context.getArgumentSource(ArgumentName.tierMapName))
                            .message("Tier map '%s' does not exist in application '%s'", tierMapName, applicationName)
                            .build();
                }

                try (ResultsIterator<Schedule> schedules =
                             m_processFactory.findSchedules(context, process, application, tierMap)) {
                    for (Schedule schedule : schedules) {
                        // Overwrites any stored environment name, so every result carries the
                        // environment of the requested tier map.
                        schedule.setEnvironmentName(tierMap.getEnvironmentName());
                        results.add(schedule);
                    }
                }
            }
        }
        // Returned with the Details infoset view; an empty list is a success, not an error.
        context.setOutcome(new SuccessWithResult<>(results, InfosetViews.Details.class));
    }

    /**
     * Allows three argument shapes: none of the three names, applicationName alone, or all three.
     * For example, applicationName="app" with tierMapName="tm" but no processName fails the second
     * check.
     */
    @Override
    public void validateArguments(@NotNull OperationContext<GetSchedulesArguments, Collection<Schedule>> context)
            throws InterruptedException
    {
        super.validateArguments(context);
        final GetSchedulesArguments args = context.getArguments();
        final String processName = args.getProcessName();
        final String applicationName = args.getApplicationName();
        final String tierMapName = args.getTierMapName();

        // A process name needs both the application and the tier map name to find its schedules.
        if (StringUtil.isNotEmpty(processName)) {
            if (StringUtil.isEmpty(applicationName) || StringUtil.isEmpty(tierMapName)) {
                throw EcException
                        .code(ErrorCodes.MissingArgument)
                        .location(context.getArgumentSource(ArgumentName.processName))
                        .message("applicationName and tierMapName must both be provided if processName is provided")
                        .build();
            }
        }

        // A tier map name without a process name is rejected as well, because only the process
        // branch uses it.
        if (StringUtil.isNotEmpty(tierMapName)) {
            if (StringUtil.isEmpty(processName) || StringUtil.isEmpty(applicationName)) {
                throw EcException
                        .code(ErrorCodes.MissingArgument)
                        .location(context.getArgumentSource(ArgumentName.processName))
                        .message("processName and applicationName must both be provided if tierMapName name is provided")
                        .build();
            }
        }
    }
}
