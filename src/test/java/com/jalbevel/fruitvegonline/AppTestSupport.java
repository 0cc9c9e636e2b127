package com.jalbevel.fruitvegonline;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.db.DatabaseHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. The app keeps its database helper and DAO in static singletons that
 * outlive one Robolectric test; each test starts from a fresh app and a fresh database.
 */
public abstract class AppTestSupport {

	protected DaoService dao;

	@Before
	public void freshApp() throws Exception {
		setStatic(DatabaseHelper.class, "helper", null);
		setStatic(DaoService.class, "daoService", null);
		setStatic(DaoService.class, "myDirObserver", null);
		dao = DaoService.getInstance(RuntimeEnvironment.getApplication());
	}

	protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
