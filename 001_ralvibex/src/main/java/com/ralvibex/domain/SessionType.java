package com.ralvibex.domain;

public enum SessionType {
    interactive, setup
}
