package com.ralvibex.domain;

/**
 * Where the approval of a manual or gate task stands.
 */
public enum ManualTaskApprovalStatus {
    Pending, Approved, Rejected
}
