/*
 * Creates a process or updates an existing one, selected by whether a lookup finds it. perform
 * first loads the process, either through an explicit project, application, component and process
 * path or through the locator's context-based lookup. If nothing is found, it loads the required
 * parent container and creates the process there. It then applies rename, type and the optional
 * attributes, stores the process only if it is transient, and records a success outcome holding
 * it. The annotations expose it as POST (create) and PUT (update) REST paths and as the DSL method
 * "process", with processStep and processDependency as children.
 */
package com.ralvibex.commander.api;

import com.ralvibex.analytics.aspect.Analytics;
import com.ralvibex.apidoc.Api;
import com.ralvibex.apidoc.Apis;
import com.ralvibex.commander.Type;
import com.ralvibex.domain.Application;
import com.ralvibex.domain.Component;
import com.ralvibex.domain.Process;
import com.ralvibex.domain.ProcessContainer;
import com.ralvibex.domain.TimeLimitUnits;
import com.ralvibex.operation.OperationContext;
import com.ralvibex.persistence.EntitySpecifier;
import com.ralvibex.rest.RestMapping;
import com.ralvibex.rest.RestMappings;
import com.ralvibex.security.Permission;
import com.ralvibex.security.Permissions;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.DslMapping;
import com.ralvibex.util.HttpMethod;
import com.ralvibex.util.Privilege;
import com.ralvibex.util.StringUtil;
import com.ralvibex.util.SuccessWithResult;

import org.jetbrains.annotations.NotNull;

@Analytics
@Apis({
	@Api(description = "Creates a new process for an application or component.", mode = CrudMode.CREATE),
	@Api(description = "Modifies an existing process.", mode = CrudMode.UPDATE)
})
@DslMapping(method = "process", positionalArguments = "processName",
	children = { "processStep", "processDependency" }
)
@Permissions({
	// Creating needs modify privilege on the owning application or component; updating needs
	// modify privilege on the process itself.
	@Permission(modes = CrudMode.CREATE, privilege = Privilege.modify,
		type = Application.class
	),
	@Permission(modes = CrudMode.CREATE, privilege = Privilege.modify,
		type = Component.class
	),
	@Permission(modes = CrudMode.UPDATE, privilege = Privilege.modify,
		type = Process.class
	)
})
@RestMappings({
	// POST paths name only the container (application, application-scoped component or
	// project-scoped component); the PUT paths add processName to address the process.
	@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes",
		method = HttpMethod.POST),
	@RestMapping(
		value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes",
		method = HttpMethod.POST),
	@RestMapping(
		value = "/projects/{projectName}/components/{componentName}/processes",
		method = HttpMethod.POST),
	@RestMapping(value = "/projects/{projectName}/applications/{applicationName}/processes/{processName}",
		method = HttpMethod.PUT),
	@RestMapping(
		value = "/projects/{projectName}/applications/{applicationName}/components/{componentName}/processes/{processName}",
		method = HttpMethod.PUT),
	@RestMapping(
		value = "/projects/{projectName}/components/{componentName}/processes/{processName}",
		method = HttpMethod.PUT)
})
public class CreateOrModifyProcessOperation
	extends AbstractProcessOperation<CreateOrModifyProcessArguments, Process>{
	public CreateOrModifyProcessOperation() {
		super(CreateOrModifyProcessArguments.class, Type.process);
	}

	// Only delegates to the base; the override adds the @Analytics annotation to failure handling,
	// and post below does the same.
	@Analytics
	@Override
	public void failed(@NotNull OperationContext<CreateOrModifyProcessArguments,Process> context)
		throws InterruptedException {
		super.failed(context);
	}

	@Override
	public void perform(@NotNull OperationContext<CreateOrModifyProcessArguments, Process> context)
		throws InterruptedException {
		super.perform(context);

		CreateOrModifyProcessArguments args = context.getArguments();

		Process process;
		// The explicit path is built only when both the component name and the component
		// application name are set; if just one is set, the context-based lookup below is used
		// instead.
		if (args.getComponentName() != null && args.getComponentApplicationName() != null) {
			process = (Process) m_entityLocator.load(context,
				Type.process.specifier(
					Type.component.specifier(
						Type.application.specifier(
							Type.project.specifier(args.getProjectName()),
							args.getComponentApplicationName()),
						args.getComponentName()),
					args.getProcessName()));
		}
		else {
			// A null result here is not an error: it sends the flow into the creation branch
			// below.
			process = (Process) m_entityLocator.load(context);
		}

		if (process == null) {
			ProcessContainer container;
			if (args.getComponentName() != null && args.getComponentApplicationName() != null) {
				// Unlike the process lookup, the container must exist, so loadRequired is used
				// rather than load.
				container = (ProcessContainer) m_entityLocator.loadRequired(context,
					Type.component.specifier(
						Type.application.specifier(
							Type.project.specifier(args.getProjectName()),
							args.getComponentApplicationName()),
						args.getComponentName()));
			}
			else {
				// The container specifier comes from the locator and the context, not from the
				// argument names.
				EntitySpecifier containerSpec = m_entityLocator.getParentSpecifier(context);
				container = (ProcessContainer) m_entityLocator.loadRequired(context, containerSpec);
			}
			process = m_processFactory.create(container, args.getProcessName());

			// Component processes skip creating the process properties
			if (args.getComponentName() == null && args.getComponentApplicationName() == null) {
				m_processFactory.createPropertiesOnProcess(context, process);
			}
		}

		String newName = args.getNewName();
		// A null or empty new name leaves the name unchanged; the assert only narrows nullability
		// for static analysis.
		if (!StringUtil.isEmpty(newName)) {
			assert newName != null;
			m_processFactory.rename(context, process, newName);
		}
		// A null type keeps the current type, both for a loaded process and for one just created
		// by the factory.
		if (args.getProcessType() != null) {
			process.setProcessType(args.getProcessType());
		}

		// Optional attributes are applied after rename and type, but before the store.
		setProcessProperties(context, process);
		// A process loaded by the locator is not stored here; store is called only when the
		// process reports itself transient.
		if (process.isTransient()) {
			m_dao.store(process);
		}

		context.setOutcome(new SuccessWithResult(process));
	}

	@Analytics
	@Override
	public void post(@NotNull OperationContext<CreateOrModifyProcessArguments, Process> context)
		throws InterruptedException {
		super.post(context);
	}

	// Patch-style update: each attribute changes only when its argument is non-null, so omitted
	// arguments keep current values, while an empty string is non-null and is applied.
	private void setProcessProperties(@NotNull OperationContext<CreateOrModifyProcessArguments, Process> context,
									  @NotNull Process process) throws InterruptedException {
		CreateOrModifyProcessArguments args = context.getArguments();

		String description = args.getDescription();
		if (description != null) {
			process.setDescription(description);
		}

		String workspaceName = args.getWorkspaceName();
		if (workspaceName != null) {
			process.setWorkspaceName(workspaceName);
		}

		String timeLimit = args.getTimeLimit();
		// Value and units are applied independently: timeLimit "30" with null units changes only
		// the value and keeps the existing units.
		TimeLimitUnits timeLimitUnits = args.getTimeLimitUnits();
		if (timeLimit != null) {
			process.setTimeLimit(timeLimit);
		}

		if (timeLimitUnits != null) {
			process.setTimeLimitUnits(timeLimitUnits);
		}

		String credentialName = args.getCredentialName();
		if (credentialName != null) {
			// The credential is handled by the inherited impersonation logic, and only when a name
			// is supplied.
			handleImpersonationCredential(context, credentialName, process);
		}
	}

	@Override
	@NotNull
	public String getLabel(@NotNull OperationContext context) {
		//noinspection ConstantConditions
		return super.getLabel(context);
	}
}
