// Stands in for ActiveAndroid (com.michaelpardo:activeandroid, not served by Maven Central),
// written from the app's calls: a model class names its table with @Table(name = ...).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    String name();
}
