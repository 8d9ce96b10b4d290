/*
 * Runs three end-to-end scenarios against one server, which the harness starts once for the whole
 * class. Each request is sent with the administrator's session, either as a typed request from the
 * factory or as a raw named command. A successful reply comes back through ok; a refusal comes
 * back through error as its error-code string. The start hook must run first, because every test
 * reads the static server, request factory and admin session it fills in. The tests share the
 * server's state, so each one uses its own project, resource, pool, workspace and zone names.
 */
package com.ralvibex.commander.api;

import com.ralvibex.commander.ServerHarness;
import com.ralvibex.commander.agent.AgentManager;
import com.ralvibex.commander.client.CommanderRequestFactory;
import com.ralvibex.commander.client.domain.AgentState;
import com.ralvibex.commander.client.domain.IntervalUnits;
import com.ralvibex.commander.client.domain.Resource;
import com.ralvibex.commander.client.domain.ResourcePool;
import com.ralvibex.commander.client.domain.Schedule;
import com.ralvibex.commander.client.domain.Workspace;
import com.ralvibex.commander.client.responses.CommanderObject;
import com.ralvibex.commander.dao.ResourceFactory;
import com.ralvibex.commander.dao.ZoneFactory;
import com.ralvibex.domain.AgentSettingsImpl;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ralvibex.commander.ServerHarness.raw;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Schedules, resources, pools and workspaces and zones, gateways and routes,
 * through a client of the server as its main starts it. No licence is installed, so creating a
 * resource is refused; resources are made behind that check by the factory and the agent manager.
 */
class ServerResourcesTest {
    /**
     * The single server shared by every test in the class; start creates it and stop closes it
     * after the last test.
     */
    private static ServerHarness s_server;
    /**
     * Builds the typed requests; the raw helper is used instead for commands that have no typed
     * builder here.
     */
    private static CommanderRequestFactory s_requests;
    /**
     * Session id returned by the admin login, passed as the first argument of every ok and error
     * call below.
     */
    private static String s_admin;

    @BeforeAll
    static void start() throws Exception {
        s_server = new ServerHarness("serverResources");
        s_requests = s_server.requests();
        s_admin = s_server.login("admin", ServerHarness.ADMIN_PASSWORD);
    }

    @AfterAll
    static void stop() {
        s_server.close();
    }

    /**
     * A resource made behind the licence check, by the factory and the agent manager.
     */
    private static void resource(String name, String host, int port, String zone) {
        // The lambda returns null because inTransaction takes a value-returning callback and
        // nothing here needs its result.
        s_server.inTransaction(() -> {
            // The domain Resource is written fully qualified because the client-side Resource
            // imported above has the same simple name.
            com.ralvibex.domain.Resource resource = s_server.bean(ResourceFactory.class).create(name);
            AgentSettingsImpl settings = new AgentSettingsImpl();
            settings.setHostName(host);
            settings.setPort(port);
            // The zone is looked up by name, so it must already exist; the gateway test creates
            // its inner zone by request before calling this helper.
            settings.setZone(s_server.bean(ZoneFactory.class).findByName(zone));
            s_server.bean(AgentManager.class).assignAgent(resource, settings);
            return null;
        });
    }

    @Test
    void schedulesOfAProcedureAreReadBackAndTheSchedulerPauses() throws Exception {
        s_server.ok(s_admin, s_requests.createCreateProjectRequest().setProjectName("schedules"));
        s_server.ok(s_admin, s_requests.createCreateProcedureRequest().setProjectName("schedules").setProcedureName("nightly"));
        // The schedule is created disabled, and the later jobs query expects an empty job list for
        // it.
        Schedule created = s_server.ok(s_admin, s_requests.createCreateScheduleRequest().setProjectName("schedules")
                .setScheduleName("night").setProcedureName("nightly").setStartTime("23:30").setWeekDays("Monday Friday")
                .setScheduleDisabled(true));
        assertEquals("nightly", created.getProcedureName());
        // Only interval, units and stop time are sent here, so the read-back below also checks
        // that the start time and weekdays from creation survive the modify.
        s_server.ok(s_admin, s_requests.createModifyScheduleRequest().setProjectName("schedules").setScheduleName("night")
                .setInterval("2").setIntervalUnits(IntervalUnits.hours).setStopTime("23:59"));
        List<Schedule> schedules = s_server.ok(s_admin, s_requests.createGetSchedulesRequest().setProjectName("schedules"));
        assertEquals(List.of("night"), schedules.stream().map(Schedule::getName).collect(Collectors.toList()));
        Schedule read = s_server.ok(s_admin, s_requests.createGetScheduleRequest().setProjectName("schedules")
                .setScheduleName("night"));
        // Everything is compared as strings: the interval goes in as "2" and is expected back as
        // "2".
        assertEquals(List.of("23:30", "Monday Friday", "2", "23:59"), List.of(read.getStartTime(), read.getWeekDays(),
                read.getInterval(), read.getStopTime()));
        assertEquals(IntervalUnits.hours, read.getIntervalUnits());
        assertTrue(read.isScheduleDisabled());
        // The explicit type witness is needed because ok is generic and a raw request's reply is
        // read as a CommanderObject here.
        assertTrue(s_server.<CommanderObject>ok(s_admin, raw("getJobsForSchedule", "projectName", "schedules", "scheduleName",
                "night")).getChildList("job").isEmpty());

        // Pausing and then resuming only checks that both calls succeed, and it leaves the shared
        // scheduler running for the other tests.
        s_server.ok(s_admin, raw("pauseScheduler", "paused", "1"));
        s_server.ok(s_admin, raw("pauseScheduler", "paused", "0"));
        s_server.ok(s_admin, s_requests.createDeleteScheduleRequest().setProjectName("schedules").setScheduleName("night"));
        assertEquals("NoSuchSchedule", s_server.error(s_admin, s_requests.createGetScheduleRequest().setProjectName("schedules")
                .setScheduleName("night")));
    }

    @Test
    void resourcesMadeBehindTheLicenceCheckArePooledAndWorkspacesDefined() throws Exception {
        // The request API refuses to create a resource, which is why the helper is used for the
        // next two resources.
        assertEquals("NoAvailableLicenses", s_server.error(s_admin, raw("createResource", "resourceName", "r1",
                "hostName", "host1", "hostType", "registered")));
        resource("r1", "host1", 7801, ZoneFactory.DEFAULT_ZONE);
        resource("r2", "host2", 7802, ZoneFactory.DEFAULT_ZONE);
        // The reply to the modify request is the updated resource, so the step limit of 2 can be
        // checked without a separate get.
        Resource modified = s_server.ok(s_admin, s_requests.createModifyResourceRequest().setResourceName("r1")
                .setStepLimit(2).setDescription("builder"));
        assertEquals(2, modified.getStepLimit());
        Resource r1 = s_server.ok(s_admin, s_requests.createGetResourceRequest().setResourceName("r1"));
        // Host and port come from the helper and the description from the modify, so the modify
        // must leave the agent settings intact.
        assertEquals(List.of("host1", 7801, "builder"), List.of(r1.getHostName(), r1.getPort(), r1.getDescription()));
        assertEquals(AgentState.unknown, r1.getAgentStatus().getState());

        // r1 goes in at creation, r2 is added and r1 is then removed, so the pool should end up
        // holding only r2; the next queries check this from both sides, through the pool's members
        // and through r2's pools.
        ResourcePool pool = s_server.ok(s_admin, s_requests.createCreateResourcePoolRequest().setResourcePoolName("pool")
                .addResourceName("r1"));
        assertEquals(List.of("r1"), List.copyOf(pool.getResourceNames()));
        s_server.ok(s_admin, s_requests.createAddResourcesToPoolRequest().setResourcePoolName("pool").addResourceName("r2"));
        s_server.ok(s_admin, s_requests.createRemoveResourcesFromPoolRequest().setResourcePoolName("pool")
                .addResourceName("r1"));
        assertEquals(List.of("r2"), s_server.ok(s_admin, s_requests.createGetResourcesInPoolRequest().setPool("pool"))
                .stream().map(Resource::getName).collect(Collectors.toList()));
        assertEquals(List.of("pool"), List.copyOf(s_server.ok(s_admin, s_requests.createGetResourceRequest()
                .setResourceName("r2")).getPools()));
        assertTrue(s_server.ok(s_admin, s_requests.createGetResourcePoolsRequest()).stream()
                .anyMatch(listed -> "pool".equals(listed.getName())));
        // No step has run on these resources, so the usage list is expected to be empty.
        assertTrue(s_server.ok(s_admin, s_requests.createGetResourceUsageRequest()).isEmpty());

        s_server.ok(s_admin, s_requests.createCreateWorkspaceRequest().setWorkspaceName("scratch").setAgentUnixPath("/tmp/scratch"));
        s_server.ok(s_admin, s_requests.createModifyWorkspaceRequest().setWorkspaceName("scratch").setDescription("shared"));
        Workspace workspace = s_server.ok(s_admin, s_requests.createGetWorkspaceRequest().setWorkspaceName("scratch"));
        // Path and description are joined into one string so that a single assertion reports both
        // values.
        assertEquals("/tmp/scratch shared", workspace.getAgentUnixPath() + " " + workspace.getDescription());
        assertTrue(s_server.ok(s_admin, s_requests.createGetWorkspacesRequest()).stream()
                .anyMatch(listed -> "scratch".equals(listed.getName())));
        // The pool is deleted first and then r1, so only r2 of the two should remain in the
        // resource listing.
        s_server.ok(s_admin, s_requests.createDeleteResourcePoolRequest().setResourcePoolName("pool"));
        s_server.ok(s_admin, s_requests.createDeleteResourceRequest().setResourceName("r1"));
        List<String> names = s_server.ok(s_admin, s_requests.createGetResourcesRequest()).stream().map(Resource::getName)
                .collect(Collectors.toList());
        // The second argument is the failure message, so a failure prints the names the server
        // actually listed.
        assertTrue(names.contains("r2") && !names.contains("r1"), names.toString());
    }

    @Test
    void gatewaysJoinZonesAndRoutesCrossThem() throws Exception {
        // The new zone sits beside the default zone; the repository and the inner end of the
        // gateway are placed in it.
        s_server.ok(s_admin, raw("createZone", "zoneName", "inner", "description", "behind the firewall"));
        // gateOut sits in the default zone and gateIn in the inner zone; builder shares the
        // default zone with gateOut but has no way into the inner zone yet.
        resource("gateOut", "gate1", 7810, ZoneFactory.DEFAULT_ZONE);
        resource("gateIn", "gate2", 7820, "inner");
        resource("builder", "builder", 7840, ZoneFactory.DEFAULT_ZONE);
        s_server.ok(s_admin, raw("createRepository", "repositoryName", "innerRepository", "url",
                "http://repo.inner/artifacts", "zoneName", "inner"));
        // With no gateway joining the two zones, no route exists from the builder to the
        // repository in the inner zone.
        assertEquals("NoRoute", s_server.error(s_admin, raw("resolveRoute", "fromResourceName", "builder",
                "toRepositoryName", "innerRepository")));
        s_server.ok(s_admin, raw("createGateway", "gatewayName", "gateway", "resourceName1", "gateOut",
                "resourceName2", "gateIn"));
        CommanderObject gateway = s_server.<CommanderObject>ok(s_admin, raw("getGateway", "gatewayName", "gateway"))
                .getChild("gateway");
        assertEquals("gateOut gateIn", gateway.get("resourceName1") + " " + gateway.get("resourceName2"));
        // The route is expected as the outer gateway's host and port, then the inner gateway's
        // host and port, then the repository URL, separated by spaces.
        assertEquals("gate1:7810 gate2:7820 http://repo.inner/artifacts", s_server.<CommanderObject>ok(s_admin,
                raw("resolveRoute", "fromResourceName", "builder", "toRepositoryName", "innerRepository"))
                .getChild("resolveRoute").get("route"));
        CommanderObject inner = s_server.<CommanderObject>ok(s_admin, raw("getZone", "zoneName", "inner")).getChild("zone");
        assertEquals("behind the firewall", inner.get("description"));
        // Zone names are sorted so that the order in which the server lists them does not matter;
        // the default zone is expected alongside the new one.
        assertEquals(List.of("default", "inner"), s_server.<CommanderObject>ok(s_admin, raw("getZones"))
                .<CommanderObject>getChildList("zone").stream().map(zone -> zone.get("zoneName")).sorted()
                .collect(Collectors.toList()));

        s_server.ok(s_admin, raw("deleteGateway", "gatewayName", "gateway"));
        assertTrue(s_server.<CommanderObject>ok(s_admin, raw("getGateways")).getChildList("gateway").isEmpty());
        // Once the gateway is deleted, the route fails again with the same error as before it was
        // created.
        assertEquals("NoRoute", s_server.error(s_admin, raw("resolveRoute", "fromResourceName", "builder",
                "toRepositoryName", "innerRepository")));
    }
}
