package com.ralvibex.domain;

public interface Application extends ProtectedEntity, Named {
}
