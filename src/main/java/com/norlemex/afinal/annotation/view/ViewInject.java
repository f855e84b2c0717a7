/*
 * Runtime retention is what lets ViewInjector read the annotation through reflection at
 * setContentView time.
 */
package com.norlemex.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity field to be filled with findViewById(id) after setContentView. A non-empty
 * click names a public method of the activity taking a View, called when the view is clicked.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();

	/**
	 * The empty default means no click listener is bound.
	 */
	String click() default "";
}
