/*
 * Read-only view giving one Access value for each of four privileges: change permissions, execute,
 * modify and read.
 */
package com.ralvibex.commander.client.domain;

public interface AccessPrivileges {
    public Access getChangePermissionsPrivilege();

    public Access getExecutePrivilege();

    public Access getModifyPrivilege();

    public Access getReadPrivilege();
}
