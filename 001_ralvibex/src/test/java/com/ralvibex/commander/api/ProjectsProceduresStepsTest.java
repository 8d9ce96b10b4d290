/*
 * Runs project, procedure and step requests as "admin" and checks the rendered names, error codes
 * and list order. allow writes a user ACL entry on one object so that runAs under that user shows
 * what the listings omit or hide. Because the shared context keeps projects made by other tests,
 * names carry prefixes ("ppl-", "pps-"), and the project listing is filtered to the prefix before
 * comparing.
 */
package com.ralvibex.commander.api;

import com.ralvibex.acl.Privileges;
import com.ralvibex.commander.dao.ProjectFactory;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Project;
import com.ralvibex.util.Privilege;

import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProjectsProceduresStepsTest extends ProjectAreaSupport {
    /**
     * The target is chosen by which names are null: with no procedure it is the project, with a
     * procedure but no step it is that procedure, otherwise it is the step. allowed=true grants
     * read and denies nothing; false grants nothing and denies read. The lookup and the ACL write
     * run in one transaction.
     */
    private static void allow(String user, String project, String procedure, String step, boolean allowed) {
        inTransaction(acls -> {
            Project entity = bean(ProjectFactory.class).findByName(project);
            Object target = procedure == null ? entity : step == null ? entity.getProcedure(procedure)
                    : entity.getProcedure(procedure).getStep(step);
            Privileges read = new Privileges(EnumSet.of(Privilege.read));
            return acls.overwriteAclEntry((com.ralvibex.domain.Entity) target, PrincipalType.user, user,
                    allowed ? read : Privileges.NONE, allowed ? Privileges.NONE : read);
        });
    }

    @Test
    void projectsAreCreatedChangedListedAndDeleted() throws Exception {
        Element created = ok("createProject", "projectName", "ppl-b", "description", "first", "tracked", "1");
        assertEquals("ppl-b", text(created, "project/projectName"));
        assertEquals("1", text(created, "project/tracked"));
        ok("createProject", "projectName", "ppl-a");
        // The rename is refused, so "ppl-a" still has its old name when the rename to "ppl-c"
        // below runs.
        assertEquals("DuplicateProjectName", error("modifyProject", "projectName", "ppl-a", "newName", "ppl-b"));
        assertEquals("NoSuchProject", error("modifyProject", "projectName", "ppl-none", "description", "x"));
        ok("modifyProject", "projectName", "ppl-a", "newName", "ppl-c", "description", "renamed");
        assertEquals("renamed", text(ok("getProject", "projectName", "ppl-c"), "project/description"));

        List<String> names = texts(ok("getProjects"), "project", "projectName");
        // The filter drops projects left by other tests that share the context; the expected order
        // is "ppl-b" then "ppl-c".
        assertEquals(List.of("ppl-b", "ppl-c"), names.stream().filter(name -> name.startsWith("ppl-")).collect(Collectors.toList()));
        allow("pat", "ppl-c", null, null, true);
        // "pat" was given read only on "ppl-c", and the listing holds nothing else, so projects
        // the caller cannot read are left out rather than reported as errors.
        assertEquals(List.of("ppl-c"), texts(runAs("pat", "getProjects"), "project", "projectName"));

        ok("createProcedure", "projectName", "ppl-b", "procedureName", "build");
        // "ppl-b" still holds the "build" procedure when it is deleted, and it is deleted without
        // "foreground", while "ppl-c" is deleted with foreground=1. Both are gone on the next two
        // lines.
        ok("deleteProject", "projectName", "ppl-b");
        ok("deleteProject", "projectName", "ppl-c", "foreground", "1");
        assertEquals("NoSuchProject", error("getProject", "projectName", "ppl-b"));
        assertEquals("NoSuchProject", error("getProject", "projectName", "ppl-c"));
        // Deleting "ppl-b" again succeeds, so deleting a missing project is not reported as
        // NoSuchProject.
        ok("deleteProject", "projectName", "ppl-b");
    }

    @Test
    void proceduresLiveInTheirProject() throws Exception {
        assertEquals("NoSuchProject", error("createProcedure", "projectName", "pps-missing", "procedureName", "x"));
        ok("createProject", "projectName", "pps-p");
        ok("createProcedure", "projectName", "pps-p", "procedureName", "test", "timeLimit", "5", "timeLimitUnits", "minutes");
        ok("createProcedure", "projectName", "pps-p", "procedureName", "build", "description", "compiles");
        // "test" already has minutes as its units, yet a new timeLimit sent without timeLimitUnits
        // is refused.
        assertEquals("InvalidTimeLimitUnits", error("modifyProcedure", "projectName", "pps-p", "procedureName", "test", "timeLimit", "7"));
        assertEquals("InvalidTimeLimit", error("modifyProcedure", "projectName", "pps-p", "procedureName", "test",
                "timeLimit", "-1", "timeLimitUnits", "hours"));
        assertEquals("DuplicateProcedureName", error("modifyProcedure", "projectName", "pps-p", "procedureName", "test",
                "newName", "build"));
        Element procedures = ok("getProcedures", "projectName", "pps-p");
        // "build" is listed before "test" even though "test" was created first.
        assertEquals(List.of("build", "test"), texts(procedures, "procedure", "procedureName"));
        // "minutes" is still there, which shows the refused modifications on the lines above left
        // the procedure unchanged.
        assertEquals("minutes", item(procedures, "procedure", "procedureName", "test").elementText("timeLimitUnits"));
        ok("deleteProcedure", "projectName", "pps-p", "procedureName", "build");
        assertEquals(List.of("test"), texts(ok("getProcedures", "projectName", "pps-p"), "procedure", "procedureName"));
    }

    @Test
    void stepsKeepTheirOrderAndHideWhatTheCallerMayNotRead() throws Exception {
        ok("createProject", "projectName", "pps-s");
        ok("createProcedure", "projectName", "pps-s", "procedureName", "main");
        // A subprocedure together with a command is refused, and so is a subproject with no
        // subprocedure; neither call creates step "x".
        assertEquals("InvalidSubprocedure", error("createStep", "projectName", "pps-s", "procedureName", "main",
                "stepName", "x", "subprocedure", "other", "command", "make"));
        assertEquals("InvalidSubprocedure", error("createStep", "projectName", "pps-s", "procedureName", "main",
                "stepName", "x", "subproject", "other"));
        for (String step : List.of("A", "B", "C")) {
            ok("createStep", "projectName", "pps-s", "procedureName", "main", "stepName", step, "command", "echo " + step);
        }
        // A moves to just before C: A, B, C becomes B, A, C.
        ok("moveStep", "projectName", "pps-s", "procedureName", "main", "stepName", "A", "beforeStep", "C");
        assertEquals(List.of("B", "A", "C"), texts(ok("getSteps", "projectName", "pps-s", "procedureName", "main"),
                "step", "stepName"));
        // With no beforeStep, B moves to the end, giving A, C, B. The listing by "sam" below shows
        // that order.
        ok("moveStep", "projectName", "pps-s", "procedureName", "main", "stepName", "B");
        // An unknown beforeStep is refused, and the order stays A, C, B.
        assertEquals("NoSuchProcedureStep", error("moveStep", "projectName", "pps-s", "procedureName", "main",
                "stepName", "B", "beforeStep", "Z"));
        Element step = ok("getStep", "projectName", "pps-s", "procedureName", "main", "stepName", "C");
        assertEquals("echo C", text(step, "step/command"));
        assertEquals("main", text(step, "step/procedureName"));

        allow("sam", "pps-s", "main", null, true);
        // Read is granted on the procedure and then denied on step C alone.
        allow("sam", "pps-s", "main", "C", false);
        Element seen = runAs("sam", "getSteps", "projectName", "pps-s", "procedureName", "main");
        assertEquals(List.of("A", "C", "B"), texts(seen, "step", "stepName"));
        // C keeps its place in the list, but its command text is replaced with the marker instead
        // of the step being dropped.
        assertEquals("[Access denied]", item(seen, "step", "stepName", "C").elementText("command"));

        // Deleting A leaves C, B in their previous relative order.
        ok("deleteStep", "projectName", "pps-s", "procedureName", "main", "stepName", "A");
        assertEquals(List.of("C", "B"), texts(ok("getSteps", "projectName", "pps-s", "procedureName", "main"),
                "step", "stepName"));
    }
}
