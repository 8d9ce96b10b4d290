package com.ralvibex.dao;

/**
 * What storing an entity does to one of its audit fields (creation time, modification time,
 * owner, last modifier).
 */
public enum AuditFieldAction {
    /**
     * The field is set, whatever it held.
     */
    set,

    /**
     * The field is set only when it holds nothing, so that a value given before (e.g. by an
     * import) is kept.
     */
    setIfNull
}
