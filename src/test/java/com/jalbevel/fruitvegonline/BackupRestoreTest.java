/*
 * Drives DbBackupRestore and SellActivity under Robolectric and checks what reaches the screen,
 * the database file and the folders under root. Each test starts from a fresh app and database
 * through AppTestSupport; laterStart stores the first-run preference so SellActivity skips its
 * sample restore, and category inserts rows straight through the DAO so the effect of a restore or
 * Fresh shows as changed category names. The start, categories, assertTiles and picture helpers
 * then read the Sell screen that the screen under test started.
 */
package com.jalbevel.fruitvegonline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalbevel.fruitvegonline.model.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup, Restore and Fresh (DbBackupRestore, Products menu 7) and, on the first run,
 * SellActivity's one-time restore of the shipped sample (assets/databasebackup.db and Images/).
 * A tile's picture is checked by its pixels: Robolectric's bitmaps carry a real file's pixels,
 * and none for a missing file.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest extends AppTestSupport {

	private File root;

	@Before
	public void deviceStorage() {
		// RestoreFolder and BackupFolder sit under this folder. It is resolved in each test
		// because each test runs on a fresh application.
		root = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				"VegFruitPOSTablet");
	}

	@Test
	public void firstStartRestoresTheShippedSampleOnceIntoTheRootTheRestoreScreenLists() {
		// No first-run preference is stored yet, so this SellActivity restores the sample and
		// starts a new Sell screen, which start(first) checks.
		Activity first = Robolectric.buildActivity(SellActivity.class).setup().get();
		SettingsTest.idle();
		Activity sell = start(first);
		assertEquals("[Fruits, Vegetables]", categories(sell).toString());
		assertTiles(sell, "Apple", "Banana", "Coconut");
		// The sample database is left in RestoreFolder, which is why the restore screen later
		// lists it.
		assertTrue(new File(root, "RestoreFolder/databasebackup.db").exists());

		// Herbs is added after the first restore; the next start must start nothing and still show
		// Herbs, proving the sample is restored only once and not over later data.
		category("Herbs");
		Activity later = Robolectric.buildActivity(SellActivity.class).setup().get();
		SettingsTest.idle();
		assertNull(shadowOf(later).getNextStartedActivity());
		assertEquals("[Fruits, Vegetables, Herbs]", categories(later).toString());

		Activity screen = SettingsTest.products(later, 7);
		Spinner files = screen.findViewById(R.id.spinbrowsefile);
		// The restore spinner's first file name sits at position 1.
		assertEquals("databasebackup.db", files.getItemAtPosition(1));
	}

	@Test
	public void freshLoadsTheSampleAndItsPicturesOntoTheSellTiles() {
		// Skipping the first-run restore leaves the empty fresh database, so the Herbs row is all
		// that Fresh must replace.
		laterStart();
		category("Herbs");
		Activity sell = Robolectric.buildActivity(SellActivity.class).setup().get();
		SettingsTest.idle();
		Activity screen = SettingsTest.products(sell, 7);
		screen.findViewById(R.id.btnrestorefresh).performClick();
		SettingsTest.idle();
		Activity fresh = start(screen);
		// Herbs is gone and the sample's two categories are back, so Fresh replaced the whole
		// database rather than merging into it.
		assertEquals("[Fruits, Vegetables]", categories(fresh).toString());
		assertTiles(fresh, "Apple", "Banana", "Coconut");
		// The first tile is Apple, so its centre pixel must match the shipped picture; a wrong or
		// placeholder picture would give another colour.
		assertEquals(Color.rgb(200, 30, 40), picture(((GridView) fresh.findViewById(R.id.gridViewQuickKeys)).getChildAt(0)));
		Spinner vegetables = fresh.findViewById(R.id.spinsellcategory);
		// Position 1 is Vegetables, per the order asserted above, and selecting it reloads the
		// tiles.
		vegetables.setSelection(1);
		SettingsTest.idle();
		assertTiles(fresh, "Tomato", "Potato", "Cabbage");
	}

	@Test
	public void backupCopiesTheDatabaseAndRestoreBringsAChosenCopyBack() throws Exception {
		laterStart();
		category("Herbs");
		Activity screen = Robolectric.buildActivity(DbBackupRestore.class).setup().get();
		screen.findViewById(R.id.btnbackup).performClick();
		SettingsTest.idle();
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Backup Database", shadowOf(done).getTitle());
		File[] backups = new File(root, "BackupFolder").listFiles();
		assertEquals(1, backups.length);
		assertTrue(backups[0].getName().startsWith("FruitVegPOSTablet "));
		File live = RuntimeEnvironment.getApplication().getDatabasePath("FruitVegPOSTablet.db");
		// The backup must be a byte-for-byte copy of the live database file, not an export of its
		// rows.
		assertArrayEquals(Files.readAllBytes(live.toPath()), Files.readAllBytes(backups[0].toPath()));
		// emailing the backup shares it through the app's FileProvider, as Android 7 and later need
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two dialogs are confirmed in turn before the mail starts; the started activity is a
		// chooser whose EXTRA_INTENT carries the mail.
		SettingsTest.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsTest.idle();
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content", ((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

		// the user copies the backup into RestoreFolder by hand, as the screen says, then goes on working
		Files.copy(backups[0].toPath(), new File(root, "RestoreFolder/" + backups[0].getName()).toPath());
		// Nuts is added after the backup was taken, so a restore that works must drop it again.
		category("Nuts");
		// A new screen is built so that its spinner lists the file just copied into RestoreFolder.
		screen = Robolectric.buildActivity(DbBackupRestore.class).setup().get();
		Spinner files = screen.findViewById(R.id.spinbrowsefile);
		assertEquals(backups[0].getName(), files.getItemAtPosition(1));
		files.setSelection(1);
		screen.findViewById(R.id.btnrestore).performClick();
		SettingsTest.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsTest.idle();
		AlertDialog restored = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Your Database has been restored successfully!!!", shadowOf(restored).getMessage());
		restored.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SettingsTest.idle();
		// Worked case: the database held only Herbs when backed up (the sample was skipped), Nuts
		// came later, so after restoring that copy only [Herbs] remains.
		assertEquals("[Herbs]", categories(start(screen)).toString());
	}

	/** A later start of the app: the first-run restore of the sample is done. */
	private static void laterStart() {
		// commit writes synchronously, so the preference is in place before the next SellActivity
		// reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putString(Apputil.DATABASE_PREFERENCE, "yes").commit();
	}

	private void category(String name) {
		Category category = new Category();
		category.setCategoryName(name);
		// Inserting through the DAO skips the UI, so only the restore logic decides what the Sell
		// screen shows later.
		dao.executeService("Category", "insert", category, null);
	}

	/** The Sell screen that from started. */
	private static Activity start(Activity from) {
		Activity sell = SettingsTest.next(from);
		// Every flow here must end on the Sell screen; any other started screen fails here.
		assertEquals(SellActivity.class, sell.getClass());
		return sell;
	}

	private static List<Object> categories(Activity sell) {
		Spinner spinner = sell.findViewById(R.id.spinsellcategory);
		List<Object> names = new ArrayList<Object>();
		// Collects every spinner item in order so the list's toString compares as "[a, b]".
		for (int i = 0; i < spinner.getCount(); i++) {
			names.add(spinner.getItemAtPosition(i));
		}
		return names;
	}

	/** The tiles show these products, each with its picture. */
	private static void assertTiles(Activity sell, String... names) {
		GridView grid = sell.findViewById(R.id.gridViewQuickKeys);
		// Equal child count makes an extra or missing tile fail, not only a wrong name.
		assertEquals(names.length, grid.getChildCount());
		for (int i = 0; i < names.length; i++) {
			View tile = grid.getChildAt(i);
			assertEquals(names[i], ((TextView) tile.findViewById(R.id.txtTitle)).getText().toString());
			// Full alpha means the bitmap holds a real file's pixels; a missing picture file gives
			// a bitmap with no pixels and so fails here.
			assertEquals(names[i], 255, Color.alpha(picture(tile)));
		}
	}

	/** The colour in the middle of a tile's picture. */
	private static int picture(View tile) {
		ImageView image = tile.findViewById(R.id.imgGrid);
		assertEquals(View.VISIBLE, image.getVisibility());
		// getPixel throws if the bitmap is 90 pixels or smaller on either side, so a tiny picture
		// fails here too.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(90, 90);
	}
}
