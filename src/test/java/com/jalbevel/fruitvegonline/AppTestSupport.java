package com.jalbevel.fruitvegonline;

import android.os.Environment;

import androidx.core.content.FileProvider;

import com.jalbevel.fruitvegonline.db.DaoService;
import com.jalbevel.fruitvegonline.db.DatabaseHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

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
		// The screens' carts and the sales summary's search and page are statics too.
		SellActivity.sbsidlist.clear();
		PurchaseActivity.sbsidlistpp.clear();
		setStatic(SalesHistory.class, "filtersearch", "");
		SalesHistory.pagenumber = 0;
		// A device whose shared storage is mounted, as the exports need. FileProvider keeps the
		// roots it resolved in a static map, which would still point at an earlier test's folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
