/*
 * Tests three small screens. The user manual drops its escape-code part when opened with the
 * escape extra. The other-apps list launches an installed app or opens a store page for one that
 * is not installed. The hidden-apps screen disables and re-enables a package through
 * PackageManager and launches it.
 */
package com.dalsanex.hideitprokey.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsanex.hideitprokey.R;
import com.dalsanex.hideitprokey.Screens;
import com.dalsanex.otherapps.OtherApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {

	@Test
	public void theManualLeavesOutTheRealVaultInTheDecoy() {
		UserManual manual = Screens.start(UserManual.class, null);
		String full = ((TextView) manual.findViewById(R.id.textView1)).getText().toString();
		assertTrue(full.contains("escape code"));
		// The decoy manual must still start with the basics text but leave out the escape code
		// text.
		manual = Screens.start(UserManual.class, new Intent().putExtra("escape", true));
		String decoy = ((TextView) manual.findViewById(R.id.textView1)).getText().toString();
		assertTrue(decoy.startsWith(manual.getString(R.string.manual_basics)));
		assertFalse(decoy.contains("escape code"));
	}

	@Test
	public void otherAppsOpenTheAppOrItsStorePage() {
		Screens.install("com.dalsanex.sms");
		OtherApps other = Screens.start(OtherApps.class, null);
		// The list is found as the first child of the content view.
		ListView list = (ListView) ((ViewGroup) other.findViewById(android.R.id.content)).getChildAt(0);
		// Four entries: row 0, the installed package, is launched, while row 3, the web UI plugin,
		// is not installed and opens its store page.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(Screens.shows(other, other.getString(R.string.web_ui_plugin_promo)));
		list.performItemClick(null, 0, 0);
		assertEquals("com.dalsanex.sms", shadowOf(other).getNextStartedActivity().getComponent().getPackageName());
		list.performItemClick(null, 3, 3);
		assertEquals("market://details?id=com.dalsanex.hideitprokey.webui",
				shadowOf(other).getNextStartedActivity().getDataString());
	}

	@Test
	public void appsAreHiddenUnhiddenAndLaunchedThroughThePackageManager() {
		Screens.install("org.example.diary");
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		HiddenAppsParent apps = Screens.start(HiddenAppsParent.class, null);
		ListView list = (ListView) apps.findViewById(R.id.listView1);
		// Tab 0 lists hidden apps and is empty at first; tab 1 lists the installed one.
		assertEquals(0, list.getAdapter().getCount());
		apps.getActionBar().setSelectedNavigationItem(1);
		Screens.idle();
		assertEquals(1, list.getAdapter().getCount());
		// Item 0 followed by OK hides the app by disabling it.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Screens.idle();
		Screens.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getApplicationEnabledSetting("org.example.diary"));

		apps.getActionBar().setSelectedNavigationItem(0);
		Screens.idle();
		assertEquals(1, list.getAdapter().getCount());
		// In the hidden tab, item 1 enables the package again, shows vault_hide_apps_first and
		// starts the app.
		list.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getApplicationEnabledSetting("org.example.diary"));
		assertTrue(Screens.shows(apps, apps.getString(R.string.vault_hide_apps_first)));
		assertEquals("org.example.diary", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());
	}
}
