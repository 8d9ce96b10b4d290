package com.ralvibex.domain;

import com.ralvibex.infoset.InfosetView;

/**
 * An entity whose access is controlled by its access control list.
 */
public interface AclProtectedEntity extends Entity {
    /**
     * The view of an export that leaves the access control lists out.
     */
    interface NoAcls extends InfosetView {
    }
}
