/*
 * Annotation kept at runtime on fields and types; it carries a key and a label that can be read
 * through reflection.
 */
package com.evdavan.pay.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.TYPE})
public @interface ConfigKey {
    String key();

    String label();
}
