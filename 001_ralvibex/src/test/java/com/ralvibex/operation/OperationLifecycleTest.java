package com.ralvibex.operation;

import com.ralvibex.acl.AclManager;
import com.ralvibex.acl.Privileges;
import com.ralvibex.commander.api.SetLogLevelOperation;
import com.ralvibex.commander.config.FrameworkConfiguration;
import com.ralvibex.dao.SystemObjectFactory;
import com.ralvibex.domain.Authentication;
import com.ralvibex.domain.PrincipalType;
import com.ralvibex.domain.Session;
import com.ralvibex.domain.SessionType;
import com.ralvibex.errors.EcException;
import com.ralvibex.util.CrudMode;
import com.ralvibex.util.HashValueMap;
import com.ralvibex.util.Outcome;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OperationLifecycleTest {
    private static AnnotationConfigApplicationContext s_context;

    @Configuration
    static class Operations {
        @Bean(name = {"setLogLevelOperation", "setLogLevelApiOperation"})
        public Operation<?, ?> setLogLevelOperation() {
            Operation<?, ?> operation = new SetLogLevelOperation();
            operation.setMode(CrudMode.UPDATE);
            return operation;
        }
    }

    @BeforeAll
    static void start() {
        s_context = new AnnotationConfigApplicationContext(FrameworkConfiguration.class, Operations.class);
        new TransactionTemplate(s_context.getBean(PlatformTransactionManager.class)).executeWithoutResult(status ->
                s_context.getBean(AclManager.class).overwriteAclEntry(
                        s_context.getBean(SystemObjectFactory.class).findByType(SystemObjectFactory.SERVER),
                        PrincipalType.user, "admin", Privileges.ALL, Privileges.NONE));
    }

    @AfterAll
    static void stop() {
        s_context.close();
    }

    static Session session(@NotNull String userName) {
        return new Session() {
            public Authentication getPrimaryAuthentication() {
                return new Authentication() {
                    public String getUserName() { return userName; }
                    public boolean isAuthenticated() { return true; }
                    public SortedSet<String> getGroups() { return new TreeSet<>(); }
                };
            }
            public String getSecretId() { return userName + "-secret"; }
            public SessionType getType() { return SessionType.interactive; }
        };
    }

    private static Outcome<?> setLogLevel(@NotNull String userName, String level) throws InterruptedException {
        HashValueMap values = new HashValueMap();
        values.add("logger", "com.ralvibex.test");
        if (level != null) {
            values.add("level", level);
        }
        return s_context.getBean(ContextFactoryImpl.class).createRequestContext(
                (Operation<?, ?>) s_context.getBean("setLogLevelApiOperation"), values, session(userName),
                new ArrayList<>()).perform();
    }

    @Test
    void requiredArgumentMissingIsRefusedWithItsCode() throws InterruptedException {
        EcException failure = setLogLevel("admin", null).getFailure();
        assertEquals("InvalidName", failure.getErrorCode().getCode());
        assertEquals("level", failure.getLocation());
    }

    @Test
    void userWithoutThePrivilegeIsDenied() throws InterruptedException {
        Outcome<?> denied = setLogLevel("bob", "debug");
        assertTrue(denied.isError());
        assertEquals("AccessDenied", denied.getFailure().getErrorCode().getCode());
        Outcome<?> allowed = setLogLevel("admin", "debug");
        assertFalse(allowed.isError(), () -> String.valueOf(allowed.getFailure()));
    }
}
