package com.ralvibex.commander.api;

import com.ralvibex.security.ApiFixture;
import com.ralvibex.util.CrudMode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ScratchCloneTest {
    static ApiFixture s;
    static String a;
    static void ok(String r) throws Exception { System.out.println("OK " + s.ok(a, r).asXML()); }
    static void err(String r) throws Exception { System.out.println("ERR " + s.error(a, r)); }
    static void any(String r) throws Exception { System.out.println("ANY " + s.process("<requests sessionId=\"" + a + "\"><request requestId=\"1\">" + r + "</request></requests>")); }

    @Test
    void explore() throws Exception {
        s = new ApiFixture("scratchclone")
                .operation("login", new LoginOperation())
                .operation("createProject", new CreateOrModifyProjectOperation(), CrudMode.CREATE)
                .operation("createProcedure", new CreateOrModifyProcedureOperation(), CrudMode.CREATE)
                .operation("createStep", new CreateOrModifyStepOperation(), CrudMode.CREATE)
                .operation("getStep", new GetStepOperation())
                .operation("createFormalParameter", new CreateOrModifyFormalParameterOperation(), CrudMode.CREATE)
                .operation("attachParameter", new AttachParameterOperation(), CrudMode.CREATE)
                .operation("createCredential", new CreateOrModifyCredentialOperation(), CrudMode.CREATE)
                .operation("attachCredential", new AttachOrDetachCredentialOperation(), CrudMode.CREATE)
                .operation("createFlow", new CreateOrModifyFlowOperation(), CrudMode.CREATE)
                .operation("createFlowState", new CreateOrModifyFlowStateOperation(), CrudMode.CREATE)
                .operation("createFlowTransition", new CreateOrModifyFlowTransitionOperation(), CrudMode.CREATE)
                .operation("getFlowTransitions", new GetFlowTransitionsOperation())
                .operation("getFlowTransition", new GetFlowTransitionOperation())
                .operation("createApplication", new CreateOrModifyApplicationOperation(), CrudMode.CREATE)
                .operation("createApplicationTier", new CreateOrModifyApplicationTierOperation(), CrudMode.CREATE)
                .operation("createComponent", new CreateOrModifyComponentOperation(), CrudMode.CREATE)
                .operation("createProcess", new CreateOrModifyProcessOperation(), CrudMode.CREATE)
                .operation("createProcessStep", new CreateOrModifyProcessStepOperation(), CrudMode.CREATE)
                .operation("getProcessStep", new GetProcessStepOperation())
                .operation("addComponentToApplicationTier", new AddComponentToApplicationTierOperation())
                .operation("getComponentsInApplicationTier", new GetComponentsInApplicationTierOperation())
                .operation("setProperty", new SetPropertyOperation())
                .operation("createPlugin", new CreateOrModifyPluginOperation(), CrudMode.CREATE)
                .operation("promotePlugin", new PromotePluginOperation())
                .operation("createSnapshot", new CreateOrModifySnapshotOperation(), CrudMode.CREATE)
                .operation("export", new ExportOperation())
                .operation("clone", new CloneOperation())
                .start();
        a = s.login("admin", ApiFixture.ADMIN_PASSWORD);
        ok("<createProject><projectName>EC-Demo-1.0</projectName></createProject>");
        ok("<createProcedure><projectName>EC-Demo-1.0</projectName><procedureName>retrieve</procedureName></createProcedure>");
        ok("<setProperty><projectName>EC-Demo-1.0</projectName><propertyName>ec_deploy/fetchContentProcedure</propertyName><value>retrieve</value></setProperty>");
        ok("<createPlugin><key>EC-Demo</key><version>1.0</version><projectName>EC-Demo-1.0</projectName></createPlugin>");
        ok("<promotePlugin><pluginName>EC-Demo-1.0</pluginName></promotePlugin>");
        ok("<createProject><projectName>p</projectName></createProject>");
        ok("<createProject><projectName>q</projectName></createProject>");
        ok("<createCredential><projectName>p</projectName><credentialName>cred</credentialName><userName>u</userName><password>x</password></createCredential>");
        ok("<createProcedure><projectName>p</projectName><procedureName>build</procedureName></createProcedure>");
        ok("<createFormalParameter><projectName>p</projectName><procedureName>build</procedureName><formalParameterName>t</formalParameterName></createFormalParameter>");
        ok("<createStep><projectName>p</projectName><procedureName>build</procedureName><stepName>s1</stepName><command>x</command></createStep>");
        ok("<attachParameter><projectName>p</projectName><procedureName>build</procedureName><stepName>s1</stepName><formalParameterName>t</formalParameterName></attachParameter>");
        ok("<attachCredential><projectName>p</projectName><procedureName>build</procedureName><stepName>s1</stepName><credentialName>cred</credentialName></attachCredential>");

        ok("<createFlow><projectName>p</projectName><flowName>f</flowName></createFlow>");
        ok("<createFlowState><projectName>p</projectName><flowName>f</flowName><flowStateName>a</flowStateName></createFlowState>");
        ok("<createFlowState><projectName>p</projectName><flowName>f</flowName><flowStateName>b</flowStateName></createFlowState>");
        ok("<createFlowTransition><projectName>p</projectName><flowName>f</flowName><flowStateName>a</flowStateName><flowTransitionName>t</flowTransitionName><targetState>b</targetState></createFlowTransition>");
        ok("<createApplication><projectName>p</projectName><applicationName>app</applicationName></createApplication>");
        ok("<createApplicationTier><projectName>p</projectName><applicationName>app</applicationName><applicationTierName>tier</applicationTierName></createApplicationTier>");
        ok("<createComponent><projectName>p</projectName><applicationName>app</applicationName><componentName>c</componentName><pluginKey>EC-Demo</pluginKey></createComponent>");
        ok("<addComponentToApplicationTier><projectName>p</projectName><applicationName>app</applicationName><applicationTierName>tier</applicationTierName><componentName>c</componentName></addComponentToApplicationTier>");
        ok("<createProcess><projectName>p</projectName><applicationName>app</applicationName><processName>deploy</processName></createProcess>");
        ok("<createProcessStep><projectName>p</projectName><applicationName>app</applicationName><processName>deploy</processName><processStepName>st</processStepName><applicationTierName>tier</applicationTierName><command>x</command></createProcessStep>");
        any("<clone><projectName>p</projectName><procedureName>build</procedureName><cloneName>/projects/q/procedures/b2</cloneName></clone>");
        any("<getStep><projectName>q</projectName><procedureName>b2</procedureName><stepName>s1</stepName></getStep>");
        any("<clone><projectName>p</projectName><procedureName>build</procedureName><cloneName>b3</cloneName></clone>");
        any("<getStep><projectName>p</projectName><procedureName>b3</procedureName><stepName>s1</stepName></getStep>");
        any("<clone><projectName>p</projectName><applicationName>app</applicationName><cloneName>app2</cloneName></clone>");
        any("<getProcessStep><projectName>p</projectName><applicationName>app2</applicationName><processName>deploy</processName><processStepName>st</processStepName></getProcessStep>");
        any("<getComponentsInApplicationTier><projectName>p</projectName><applicationName>app2</applicationName><applicationTierName>tier</applicationTierName></getComponentsInApplicationTier>");
        any("<createSnapshot><projectName>p</projectName><applicationName>app</applicationName><snapshotName>s1</snapshotName></createSnapshot>");
        any("<clone><projectName>p</projectName><applicationName>app</applicationName><cloneName>app3</cloneName></clone>");
        any("<getComponentsInApplicationTier><projectName>p</projectName><applicationName>app3</applicationName><applicationTierName>tier</applicationTierName></getComponentsInApplicationTier>");
        any("<clone><projectName>p</projectName><applicationName>app</applicationName><cloneName>/projects/q/applications/app4</cloneName></clone>");
        any("<getProcessStep><projectName>q</projectName><applicationName>app4</applicationName><processName>deploy</processName><processStepName>st</processStepName></getProcessStep>");
        any("<getComponentsInApplicationTier><projectName>q</projectName><applicationName>app4</applicationName><applicationTierName>tier</applicationTierName></getComponentsInApplicationTier>");
        any("<clone><projectName>p</projectName><procedureName>build</procedureName><cloneName>/projects/zz/procedures/b2</cloneName></clone>");
        s.close();
    }
}
