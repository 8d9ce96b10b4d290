/*
 * Declares the helper and action beans, plus the background delete operation, that a Spring
 * context needs beside FrameworkConfiguration; RequestProcessorTest's context and ApiFixture both
 * register it. Most beans are single shared instances, while three are prototypes.
 */
package com.ralvibex.security;

import com.ralvibex.commander.api.BackgroundDeleteOperation;
import com.ralvibex.commander.api.CloneDestinationLoaderImpl;
import com.ralvibex.commander.api.EntityHelper;
import com.ralvibex.commander.api.EntityHelperImpl;
import com.ralvibex.commander.api.EvictingListener;
import com.ralvibex.commander.export.ImportHelperImpl;
import com.ralvibex.commander.export.MergeActionImpl;
import com.ralvibex.export.CollectOrphansAction;
import com.ralvibex.export.CollectOrphansActionImpl;
import com.ralvibex.export.ImportHelper;
import com.ralvibex.export.MergeAction;
import com.ralvibex.operation.Operation;
import com.ralvibex.property.CloneDestinationLoader;
import com.ralvibex.query.QueryHelper;
import com.ralvibex.query.QueryHelperImpl;
import com.ralvibex.query.SearchHelper;
import com.ralvibex.query.SearchHelperImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

/**
 * The beans of the server's ApiConfiguration besides its operations, with the background deleter,
 * which the framework's beans use: for the tests that build the framework's beans with only the
 * operations they need.
 */
@Configuration
public class ApiHelpers {
    @Bean
    public ImportHelper importHelper() {
        return new ImportHelperImpl();
    }

    @Bean
    public QueryHelper queryHelper() {
        return new QueryHelperImpl();
    }

    @Bean
    public SearchHelper searchHelper() {
        return new SearchHelperImpl();
    }

    /**
     * One bean reachable under both names, entityOperationsHelper and entityHelper.
     */
    @Bean(name = {"entityOperationsHelper", "entityHelper"})
    public EntityHelper entityHelper() {
        return new EntityHelperImpl();
    }

    /**
     * Prototype scope: each lookup or injection gets a new instance, as with the two beans below.
     */
    @Bean
    @Scope("prototype")
    public MergeAction mergeAction() {
        return new MergeActionImpl();
    }

    @Bean
    @Scope("prototype")
    public CollectOrphansAction collectOrphansAction() {
        return new CollectOrphansActionImpl();
    }

    @Bean
    @Scope("prototype")
    public CloneDestinationLoader cloneDestinationLoader() {
        return new CloneDestinationLoaderImpl();
    }

    @Bean
    public EvictingListener evictingListener() {
        return new EvictingListener();
    }

    /**
     * Registered under the method name, backgroundDeleteOperation.
     */
    @Bean
    public Operation<?, ?> backgroundDeleteOperation() {
        return new BackgroundDeleteOperation();
    }
}
