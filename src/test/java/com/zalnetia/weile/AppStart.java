package com.zalnetia.weile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalnetia.weile.activity.AnimalGuideActivity;
import com.zalnetia.weile.activity.LogoActivity;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.activity.PinnedSectionListActivity;
import com.zalnetia.weile.utils.LoginUtil;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way the launcher does and follows it: LogoActivity, the guide pages, the city
 * choice and the main tabs, against the backend stand-in, printing every screen it reaches with the
 * texts it shows. The test asserts that the main tabs are reached.
 *
 * <pre>
 *   mvn -q test -Dtest=AppStart                         the start, then each of the five tabs
 *   mvn -q test -Dtest=AppStart -Dscreen=SettingCenterActivity   then opens that screen
 *   mvn -q test -Dtest=AppStart -Dscreen=tab_shop       then selects that tab
 * </pre>
 * Other settings: -Dcity=上海 (the city picked on the city page), -Dverbose=true (the app's own
 * log lines too).
 */
public class AppStart extends AppTestBase {

	/** Where the runner's own lines go; the app's console output is hidden unless verbose. */
	private static PrintStream out = System.out;
	private PrintStream savedOut;
	private final List<String> reached = new ArrayList<String>();
	private int toastsSeen;

	private PrintStream savedErr;

	@Before
	public void quietApp() {
		savedOut = System.out;
		savedErr = System.err;
		out = savedOut;
		if (!Boolean.getBoolean("verbose")) {
			PrintStream nowhere = new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
				}
			});
			System.setOut(nowhere);
			System.setErr(nowhere);
		}
	}

	@After
	public void restoreOut() {
		System.setOut(savedOut);
		System.setErr(savedErr);
	}

	@Test
	public void launcherStartReachesMainTabs() {
		Application app = app();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setComponent(new ComponentName(app, LogoActivity.class));
		launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		out.println("backend stand-in: " + backend().getBaseUrl() + "/WeiLe/WeiLeService");

		Activity current = reach(launcher);
		// Follows each screen's own way onwards until the main tabs, at most a few screens.
		for (int step = 0; step < 8 && !(current instanceof MainTabActivity); step++) {
			Intent next = drive(current);
			if (next == null) {
				break;
			}
			current = reach(next);
		}
		assertTrue("the start did not reach MainTabActivity; it went " + reached,
				current instanceof MainTabActivity);

		TabHost tabHost = ((TabActivity) current).getTabHost();
		assertEquals(5, tabHost.getTabWidget().getTabCount());
		List<String> opened = showTabs((MainTabActivity) current);
		assertEquals("tabs opened: " + opened, 5, opened.size());

		String screen = System.getProperty("screen");
		if (screen != null && screen.trim().length() > 0) {
			openScreen((MainTabActivity) current, screen.trim());
		}
	}

	// ---- following the start ----

	/** Does on a screen what its user (or its timers) would do to move on; the next intent or null. */
	private Intent drive(Activity activity) {
		if (activity instanceof LogoActivity) {
			// Nothing to tap: the splash leaves by its own timer after the config and login replies.
			return next(15000);
		}
		if (activity instanceof AnimalGuideActivity) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
			for (int page = 1; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page);
				settle(300);
				out.println("  swiped to guide page " + (page + 1) + "/" + pager.getAdapter().getCount());
				Intent next = shadowOf(app()).getNextStartedActivity();
				if (next != null) {
					return next;
				}
			}
			return next(3000);
		}
		if (activity instanceof PinnedSectionListActivity) {
			return pickCity(activity);
		}
		return next(3000);
	}

	private Intent pickCity(Activity activity) {
		final AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.lv_city);
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}, 5000);
		settle(200);
		String wanted = System.getProperty("city", "");
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, (ViewGroup) list);
			all.append(adapter.isEnabled(i) ? " " : " [").append(row instanceof TextView ? ((TextView) row).getText() : "?")
					.append(adapter.isEnabled(i) ? "" : "]");
		}
		out.println("  cities:" + all);
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.isEnabled(i)) {
				continue;
			}
			View row = adapter.getView(i, null, (ViewGroup) list);
			String name = row instanceof TextView ? ((TextView) row).getText().toString() : "";
			if (wanted.length() == 0 || wanted.equals(name)) {
				out.println("  picked city " + name);
				list.performItemClick(row, i, adapter.getItemId(i));
				return next(3000);
			}
		}
		out.println("  no city to pick");
		return null;
	}

	/** Starts the activity an intent names, as the system would, and prints it. */
	private Activity reach(Intent intent) {
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		if (name == null) {
			throw new AssertionError("started an intent without a component: " + intent);
		}
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("the app started " + name + ", which is not in the build");
		}
		Activity activity = open(cls, intent);
		reached.add(cls.getSimpleName());
		if (activity instanceof MainTabActivity) {
			// its tabs are printed one by one (showTabs)
			out.println("== MainTabActivity (" + ((MainTabActivity) activity).getTabHost().getCurrentTabTag() + ")");
			settle(1500);
			return activity;
		}
		if (!(activity instanceof LogoActivity)) {
			// what the screen loads on opening (HTTP replies) arrives first
			settle(1500);
		}
		print(activity);
		return activity;
	}

	/** Runs the main looper and the clock until the app starts another activity. */
	private Intent next(long millis) {
		final Intent[] next = new Intent[1];
		final Application app = app();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			step();
			next[0] = shadowOf(app).getNextStartedActivity();
			if (next[0] != null) {
				step();
				return next[0];
			}
		}
		return null;
	}

	// ---- the main tabs ----

	private static final int[] TAB_RADIOS = { R.id.radio_button0, R.id.radio_button1, R.id.radio_button2,
			R.id.radio_button3, R.id.radio_button4 };
	private static final String[] TAB_TAGS = { "tab_main", "tab_shop", "tab_friend", "tab_cardpack", "tab_more" };

	/** The member the runner signs in as when a tab asks for a login (registered in the stand-in). */
	static final String MEMBER_PHONE = "13800000001";
	static final String MEMBER_PASSWORD = "123456";

	/**
	 * Taps each tab of the bottom bar in turn and prints what it shows. The friend circle and card
	 * pack tabs ask a visitor to log in first: the runner signs in through that login dialog (as a
	 * member it registers in the stand-in), which then opens the tab.
	 */
	private List<String> showTabs(MainTabActivity main) {
		List<String> opened = new ArrayList<String>();
		TabHost tabHost = main.getTabHost();
		for (int i = 0; i < TAB_RADIOS.length; i++) {
			RadioButton radio = (RadioButton) main.findViewById(TAB_RADIOS[i]);
			int dialogsBefore = ShadowDialog.getShownDialogs().size();
			radio.performClick();
			settle(1500);
			printNewToasts();
			if (!TAB_TAGS[i].equals(tabHost.getCurrentTabTag())) {
				out.println("-- tab " + TAB_TAGS[i] + ": asks to log in");
				printNewDialogs(dialogsBefore);
				if (logInThroughDialog()) {
					settle(1500);
				}
			}
			Activity child = main.getLocalActivityManager().getActivity(TAB_TAGS[i]);
			if (TAB_TAGS[i].equals(tabHost.getCurrentTabTag()) && child != null) {
				out.println("-- tab " + TAB_TAGS[i] + ": " + child.getClass().getSimpleName());
				printViews(child.getWindow().getDecorView());
				printNewDialogs(dialogsBefore);
				opened.add(TAB_TAGS[i]);
			} else {
				out.println("-- tab " + TAB_TAGS[i] + ": not opened (" + tabHost.getCurrentTabTag() + " stays)");
			}
			printNewToasts();
		}
		return opened;
	}

	/** Types the member's phone and password into the shown login dialog and taps its login button. */
	private boolean logInThroughDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return false;
		}
		EditText phone = (EditText) dialog.findViewById(R.id.editText_username);
		EditText password = (EditText) dialog.findViewById(R.id.editText_password);
		View login = dialog.findViewById(R.id.button_login);
		if (phone == null || password == null || login == null) {
			out.println("   (no login form in the dialog)");
			return false;
		}
		if (store().userByPhone(MEMBER_PHONE) == null) {
			store().addUser(MEMBER_PHONE, MEMBER_PASSWORD);
		}
		phone.setText(MEMBER_PHONE);
		password.setText(MEMBER_PASSWORD);
		out.println("   logging in as " + MEMBER_PHONE);
		login.performClick();
		waitFor(new Condition() {
			@Override
			public boolean holds() {
				return LoginUtil.hasLogin() && !LoginUtil.threadIsRun;
			}
		}, 15000);
		return LoginUtil.hasLogin();
	}

	private void openScreen(MainTabActivity main, String screen) {
		for (int i = 0; i < TAB_TAGS.length; i++) {
			Intent content = tabIntent(main, TAB_TAGS[i]);
			if (screen.equals(TAB_TAGS[i]) || (content != null && content.getComponent() != null
					&& (screen.equals(content.getComponent().getClassName())
							|| screen.equals(content.getComponent().getShortClassName().replaceFirst("^.*\\.", ""))))) {
				main.getTabHost().setCurrentTabByTag(TAB_TAGS[i]);
				settle(2000);
				Activity child = main.getLocalActivityManager().getActivity(TAB_TAGS[i]);
				assertNotNull("tab " + TAB_TAGS[i] + " did not open", child);
				out.println("== " + child.getClass().getSimpleName() + " (tab " + TAB_TAGS[i] + ")");
				printViews(child.getWindow().getDecorView());
				return;
			}
		}
		String name = screen.contains(".") ? screen : null;
		if (name == null) {
			for (String pkg : new String[] { ".activity.", ".activity.leshop.", ".activity.user.",
					".activity.specialty.", ".base.", ".fragment.", "." }) {
				try {
					Class.forName("com.zalnetia.weile" + pkg + screen);
					name = "com.zalnetia.weile" + pkg + screen;
					break;
				} catch (ClassNotFoundException e) {
					// try the next package
				}
			}
		}
		assertNotNull("no screen named " + screen + " in the build", name);
		Intent intent = new Intent();
		intent.setClassName(main, name.startsWith(".") ? "com.zalnetia.weile" + name : name);
		Activity activity = reach(intent);
		Intent next = next(1000);
		if (next != null) {
			reach(next);
		}
		assertNotNull(activity);
	}

	private static Intent tabIntent(MainTabActivity main, String tag) {
		Activity child = main.getLocalActivityManager().getActivity(tag);
		if (child != null) {
			return child.getIntent();
		}
		return null;
	}

	// ---- printing ----

	private void print(Activity activity) {
		out.println("== " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finishing)" : ""));
		printViews(activity.getWindow().getDecorView());
		printNewDialogs(0);
		printNewToasts();
	}

	private Set<Dialog> dialogsPrinted = new LinkedHashSet<Dialog>();

	private void printNewDialogs(int from) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = from; i < shown.size(); i++) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && dialogsPrinted.add(dialog) && dialog.getWindow() != null) {
				out.println("   [dialog " + dialog.getClass().getSimpleName() + "]");
				printViews(dialog.getWindow().getDecorView());
			}
		}
	}

	private void printNewToasts() {
		int shown = shadowOf(app()).getShownToasts().size();
		if (shown > toastsSeen) {
			out.println("   [toast] " + lastToast());
		}
		toastsSeen = shown;
	}

	/** The texts a user sees: every shown TextView (buttons, inputs by their hint when empty). */
	private static void printViews(View root) {
		List<String> lines = new ArrayList<String>();
		collect(root, lines);
		StringBuilder line = new StringBuilder();
		for (String text : lines) {
			if (line.length() + text.length() > 100) {
				out.println("   " + line);
				line.setLength(0);
			}
			line.append(line.length() == 0 ? "" : " | ").append(text);
		}
		if (line.length() > 0) {
			out.println("   " + line);
		}
	}

	private static void collect(View view, List<String> lines) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			if ((shown == null || shown.length() == 0) && view instanceof EditText && text.getHint() != null) {
				shown = "[" + text.getHint() + "]";
			}
			if (shown != null && shown.toString().trim().length() > 0) {
				lines.add(shown.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), lines);
			}
		}
	}
}
