/*
 * For each field of the activity's class that carries @ViewInject, looks the view up by id and
 * assigns it. When click is set, it also binds a listener that calls the named method by
 * reflection. Any lookup or assignment failure stops injection with a RuntimeException naming the
 * field.
 */
package com.norlemex.afinal;

import android.app.Activity;
import android.view.View;

import com.norlemex.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills the @ViewInject fields of an activity, shared by FinalActivity and FinalActivityGroup.
 */
class ViewInjector {

	/** Injects the fields declared in the activity's class. */
	static void inject(final Activity activity) {
		// getDeclaredFields sees only the concrete class, so annotated fields declared in a
		// superclass are not filled.
		for (Field field : activity.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject == null) {
				continue;
			}
			View view = activity.findViewById(inject.id());
			try {
				field.setAccessible(true);
				field.set(activity, view);
				if (view != null && inject.click().length() > 0) {
					// getMethod finds only public methods, including inherited ones; this is what
					// lets a field name titlleOnClick from FinalActivity.
					final Method method = activity.getClass().getMethod(inject.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(activity, v);
							} catch (Exception e) {
								// Unwraps the InvocationTargetException so that the handler's own
								// exception is the cause that propagates.
								throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
							}
						}
					});
				}
			} catch (Exception e) {
				throw new RuntimeException("Cannot inject " + field, e);
			}
		}
	}
}
