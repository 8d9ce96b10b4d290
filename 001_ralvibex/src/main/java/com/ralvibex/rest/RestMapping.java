package com.ralvibex.rest;

import com.ralvibex.util.HttpMethod;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A REST route to an operation: the path templates in {@link #value()}, the HTTP method, query
 * {@link #parameters()} a request must carry, and {@link #args()} the route adds to the request.
 * {@link #api()} names the API served when it is not the operation's own.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RestMapping {
    String[] value();

    HttpMethod method() default HttpMethod.GET;

    String[] parameters() default {};

    String resource() default "";

    String api() default "";

    String[] args() default {};
}
