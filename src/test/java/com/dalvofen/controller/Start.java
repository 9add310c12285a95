package com.dalvofen.controller;

/*
 * The start: plays the phone's part so a person can run the app from a script of touches. Not a test
 * (its name is outside Surefire's patterns). It runs the real MyApplication, whose onTerminate ends the
 * process, so it runs in a JVM of its own:
 *   mvn -q test-compile exec:exec@start -Dscript=path/to/script.txt   (without -Dscript: standard input)
 * One command a line; blank lines and lines starting with # are skipped. V names a view of the window in
 * front (a showing dialog or popup window, else the top activity) by its id name (R.id) or by the text it shows;
 * past a popup that takes no focus, the window beneath it is in reach too.
 *   click V                 click V (a row of a list without its own listener: the list's item click)
 *   longclick V             long click V (a row of a list: the list's item long click)
 *   type V TEXT             set the text of EditText V to the rest of the line
 *   item V N                click row N of ListView/GridView/Spinner/RecyclerView V (Spinner: select N)
 *   longitem V N            long click row N of ListView/GridView/RecyclerView V
 *   seek V N                drag SeekBar V to N
 *   drag V DX DY            put a finger on the middle of V, move it by DX,DY pixels, stop, lift it (no fling)
 *   pull V                  drag V down from its top (pull to refresh)
 *   pick FILE               answer the app's last gallery request (ACTION_PICK/GET_CONTENT, image/video) with FILE,
 *                           as a gallery does: a content://media URI whose row gives FILE's path (_data)
 *   back                    back key: to the dialog in front (its key listener, else it cancels if cancelable),
 *                           or dismiss the popup in front, else back on the top activity
 *   wait SECONDS            let the app run for SECONDS (decimals allowed)
 *   print                   print the texts of the window in front, one a line ("id_name: text")
 *   shot FILE.png           save a PNG of the window in front
 *   start CLASS [k=v ...]   start activity or service CLASS (relative to com.dalvofen.controller; declared in the manifest) with string extras
 *   fragment CLASS [C]      show android.app.Fragment CLASS in the top activity's R.id.C (default linearLayout_account)
 *                           (made with the activity when CLASS has a constructor that takes it)
 * After a command, a toast it showed is printed as "# toast: text".
 * From a test: Start s = new Start(); s.launch(); s.run("click txt_update"); s.print(); s.close();
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dalvofen.controller.application.MyApplication;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class, shadows = MediaRetriever.class)
@SuppressWarnings("deprecation")
public class Start {
	public static final String PKG = "com.dalvofen.controller";
	public static final String LAUNCHER = PKG + ".DalvofenMainActivity";
	static final int STEP_MS = 50, SETTLE_STEPS = 4;

	/** An activity on the stack; parent and request are set when it was started for a result. */
	record Entry(ActivityController<? extends Activity> c, Activity parent, Intent request) {}

	/** The window in front: a dialog, a popup window or the top activity's window. */
	record Front(View root, String name, Dialog dialog, PopupWindow popup) {}

	/** c, with a view that is not on screen yet counting as false. */
	private static boolean holds(BooleanSupplier c) {
		try {
			return c.getAsBoolean();
		} catch (Oops e) {
			return false;
		}
	}

	/** Lets the app run until done holds, for up to seconds; else fails naming what, with the window in front. */
	public void until(String what, int seconds, BooleanSupplier done) {
		for (int k = seconds * 1000 / STEP_MS; k > 0 && !holds(done); k--) step();
		if (!done.getAsBoolean()) throw new AssertionError("no " + what + " in\n" + texts());
	}

	/** until, for up to 30 s. */
	public void until(String what, BooleanSupplier done) {
		until(what, 30, done);
	}

	/** A user error: printed as "! line: message". */
	static class Oops extends RuntimeException {
		Oops(String m) { super(m); }
	}

	final Application app = RuntimeEnvironment.getApplication();
	final List<Entry> stack = new ArrayList<>();
	final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	final Set<String> declared = new HashSet<>();
	final List<Intent.FilterComparison> bindEchoes = new ArrayList<>();
	Activity pickAsker;
	Intent pickRequest;
	int startId, toasts;
	/** Tests: a line that fails throws AssertionError instead of printing "!". */
	public boolean strict;

	@Test
	public void play() throws Exception {
		// MyApplication.onTerminate ends the JVM at teardown, before JUnit could report: report here.
		try {
			playScript();
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			throw t;
		}
	}

	void playScript() throws Exception {
		launch();
		String p = System.getProperty("script");
		try (BufferedReader in = p != null && !p.isEmpty() ? Files.newBufferedReader(Paths.get(p)) : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) run(line);
		}
		try {
			print();
		} catch (Oops e) {
			say("! print: " + e.getMessage());
		}
		close();
	}

	static void say(String s) {
		System.out.println(s);
		System.out.flush();
	}

	// ---- the phone: application, services, activities, main looper

	public Start launch() {
		return launch(LAUNCHER);
	}

	@SuppressWarnings("unchecked")
	public Start launch(String activity) {
		PhoneWifi.on(); // the phone's Wi-Fi: the stand-in routers in range
		try {
			ServiceInfo[] ss = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo s : ss == null ? new ServiceInfo[0] : ss) declared.add(s.name);
			// bindService asks this map for the service to connect: create the app's service on its first bind
			Object si = Shadow.extract(ShadowInstrumentation.getInstrumentation());
			Field f = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
			f.setAccessible(true);
			f.set(si, new HashMap<Object, Object>((Map<Object, Object>) f.get(si)) {
				@Override
				public Object getOrDefault(Object key, Object def) {
					Intent i = ((Intent.FilterComparison) key).getIntent();
					bindEchoes.add((Intent.FilterComparison) key); // bindService also queues it as a started service
					if (!containsKey(key) && i.getComponent() != null) {
						ServiceController<? extends Service> c = service(i);
						if (c != null) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, i.getComponent(), c.get().onBind(i));
					}
					return super.getOrDefault(key, def);
				}
			});
			// a phone takes a copy of the intent when startService is called: the app may change its Intent after
			Field started = ShadowInstrumentation.class.getDeclaredField("startedServices");
			started.setAccessible(true);
			started.set(si, java.util.Collections.synchronizedList(new ArrayList<Intent.FilterComparison>((List<Intent.FilterComparison>) started.get(si)) {
				@Override
				public boolean add(Intent.FilterComparison f) {
					return super.add(new Intent.FilterComparison(new Intent(f.getIntent())));
				}
			}));
			// The JVM's hosts-file lookup fails in an interrupted thread (a phone's does not), and Volley's
			// start() interrupts its busy threads: look the names up here once (-Dsun.net.inetaddr.ttl=-1 keeps them).
			String hosts = System.getProperty("jdk.net.hosts.file");
			if (hosts != null) for (String line : Files.readAllLines(Paths.get(hosts))) {
				String[] w = line.replaceAll("#.*", "").trim().split("\\s+");
				for (int k = 1; k < w.length; k++) InetAddress.getAllByName(w[k]);
			}
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException | IOException e) {
			throw new RuntimeException(e);
		}
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a phone's storage is there
		pump();
		push(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, activity), null, null);
		settle();
		return this;
	}

	static <T> Class<? extends T> cls(String name, Class<T> type) {
		try {
			return Class.forName(name, true, Start.class.getClassLoader()).asSubclass(type);
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new Oops("no class " + name + " (" + type.getSimpleName() + ")");
		}
	}

	ServiceController<? extends Service> service(Intent i) {
		String name = i.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null && declared.contains(name)) services.put(name, c = Robolectric.buildService(cls(name, Service.class), i).create());
		if (c == null) say("# service not in the manifest, not run: " + i);
		return c;
	}

	/** Runs what the app started (services, activities) and gives way when an activity finishes. */
	void pump() {
		ShadowApplication sa = shadowOf(app);
		for (boolean again = true; again; ) {
			again = false;
			for (Intent i; (i = sa.getNextStartedService()) != null; again = true) {
				if (bindEchoes.remove(new Intent.FilterComparison(i))) continue;
				if (i.getComponent() == null) say("# service outside the app, not run: " + i);
				else {
					ServiceController<? extends Service> c = service(i);
					if (c != null) c.withIntent(i).startCommand(0, ++startId);
				}
			}
			for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; again = true) {
				sa.getNextStartedActivity(); // the same start, in the other list
				Intent i = r.intent;
				String type = String.valueOf(i.getType());
				if (r.requestCode >= 0 && (Intent.ACTION_PICK.equals(i.getAction()) || Intent.ACTION_GET_CONTENT.equals(i.getAction())
						|| type.startsWith("image/") || type.startsWith("video/"))) {
					pickAsker = top();
					pickRequest = i;
					say("# the app asks for a file (answer: pick FILE): " + i);
				} else if (i.getComponent() != null && app.getPackageName().equals(i.getComponent().getPackageName()))
					push(i, r.requestCode >= 0 ? top() : null, r.requestCode >= 0 ? i : null);
				else say("# activity outside the app, not run: " + i);
			}
			again |= finished();
		}
	}

	void push(Intent i, Activity parent, Intent request) {
		Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		Entry e = new Entry(Robolectric.buildActivity(cls(i.getComponent().getClassName(), Activity.class), i), parent, request);
		if (below != null) below.c().pause();
		stack.add(e);
		try {
			e.c().setup();
		} catch (RuntimeException x) {
			stack.remove(e);
			if (below != null) below.c().resume();
			throw x;
		}
		if (below != null) below.c().stop();
	}

	/** A finishing activity gives way to the one beneath it, handing back its result. */
	boolean finished() {
		for (int k = stack.size() - 1; k >= 0; k--) {
			Entry e = stack.get(k);
			if (!e.c().get().isFinishing()) continue;
			boolean wasTop = k == stack.size() - 1;
			stack.remove(k);
			Entry under = wasTop && !stack.isEmpty() ? stack.get(stack.size() - 1) : null;
			if (wasTop) e.c().pause();
			if (under != null) under.c().restart();
			if (e.request() != null && !e.parent().isDestroyed()) {
				ShadowActivity done = shadowOf(e.c().get());
				shadowOf(e.parent()).receiveResult(e.request(), done.getResultCode(), done.getResultIntent());
			}
			if (under != null) under.c().resume();
			if (wasTop) e.c().stop();
			e.c().destroy();
			return true;
		}
		return false;
	}

	/** One small step of time: the main looper and the real clock (for background threads) both advance. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		frame();
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		pump();
	}

	/** A phone draws the window in front each frame; Robolectric does not, and views that move in computeScroll (DrawerLayout) wait for it. */
	void frame() {
		if (top() == null) return;
		View root = front().root();
		if (!root.isDirty() || root.getWidth() == 0) return;
		Picture p = new Picture();
		root.draw(p.beginRecording(root.getWidth(), root.getHeight()));
		p.endRecording();
	}

	public void settle() {
		for (int k = 0; k < SETTLE_STEPS; k++) step();
	}

	public void waitFor(double seconds) {
		for (long k = Math.round(Math.ceil(seconds * 1000 / STEP_MS)); k > 0; k--) step();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).c().get();
	}

	public void close() {
		for (int k = stack.size() - 1; k >= 0; k--) {
			ActivityController<? extends Activity> c = stack.remove(k).c();
			try {
				if (k == stack.size()) c.pause().stop(); // the top one (others are stopped already)
				c.destroy();
			} catch (Throwable e) {
				say("! teardown of " + c.get().getClass().getSimpleName() + ": " + e);
			}
		}
		for (ServiceController<? extends Service> c : services.values()) {
			try {
				c.destroy();
			} catch (Throwable e) {
				say("! teardown of " + c.get().getClass().getSimpleName() + ": " + e);
			}
		}
		services.clear();
		PhoneWifi.connect(null, null, -1); // the next test's phone starts off any network
	}

	// ---- the window in front and its views

	static Activity activityOf(Context c) {
		while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
		return c instanceof Activity ? (Activity) c : null;
	}

	public Front front() {
		return front(true);
	}

	/** popups false: the window beneath a popup. A popup shown from the activity lies under the dialogs shown over it. */
	Front front(boolean popups) {
		Activity a = top();
		Dialog top = null;
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int k = ds.size() - 1; k >= 0 && top == null; k--) {
			Dialog d = ds.get(k);
			Activity o = activityOf(d.getContext());
			if (d.isShowing() && (o == null || o == a)) top = d;
		}
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		if (popups && p != null && p.isShowing() && p.getContentView() != null) {
			Activity o = activityOf(p.getContentView().getContext());
			View pv = p.getContentView().getRootView();
			if ((o == null || o == a) && (top == null || pv.getLayoutParams() instanceof WindowManager.LayoutParams lp
					&& lp.token == top.getWindow().getDecorView().getWindowToken())) return new Front(pv, "popup", null, p);
		}
		if (top != null) return new Front(top.getWindow().getDecorView(), "dialog", top, null);
		if (a == null) throw new Oops("no window (no activity)");
		return new Front(a.getWindow().getDecorView(), a.getClass().getSimpleName(), null, null);
	}

	/** The visible views under root, in drawing order. */
	static List<View> views(View root) {
		List<View> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	static void collect(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		out.add(v);
		if (v instanceof ViewGroup g) for (int k = covered(g); k < g.getChildCount(); k++) collect(g.getChildAt(k), out);
	}

	/** In a FrameLayout, a filled full-size child (a fragment shown over the others) hides the children before it. */
	static int covered(ViewGroup g) {
		if (!(g instanceof android.widget.FrameLayout)) return 0;
		for (int k = g.getChildCount() - 1; k > 0; k--) {
			View c = g.getChildAt(k);
			ViewGroup.LayoutParams p = c.getLayoutParams();
			if (c.getVisibility() == View.VISIBLE && c instanceof ViewGroup cg && cg.getChildCount() > 0 && p != null
					&& p.width == ViewGroup.LayoutParams.MATCH_PARENT && p.height == ViewGroup.LayoutParams.MATCH_PARENT) return k;
		}
		return 0;
	}

	/** View named by its R.id name, else by the text it shows. */
	public View find(String name) {
		Front f = front();
		View v = find(name, f.root());
		// a popup that takes no focus leaves the window beneath it to the finger
		if (v == null && f.popup() != null && !f.popup().isFocusable()) v = find(name, front(false).root());
		if (v == null) throw new Oops("no view " + name + " in " + f.name());
		return v;
	}

	View find(String name, View root) {
		List<View> vs = views(root);
		int id = app.getResources().getIdentifier(name, "id", PKG);
		for (View v : vs) if (id != 0 && v.getId() == id) return v;
		for (View v : vs) if (v instanceof TextView t && t.getText().toString().trim().equals(name)) return v;
		return null;
	}

	String idName(View v) {
		if (v.getId() == View.NO_ID) return null;
		try {
			return app.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	static void layout(View root) {
		if (root.getWidth() > 0 && !root.isLayoutRequested()) return;
		int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}

	// ---- the commands

	/** Runs one script line (blank and # lines are skipped), then lets the app run a little. */
	public void run(String line) {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) return;
		say("> " + line);
		int sp = line.indexOf(' ');
		String cmd = sp < 0 ? line : line.substring(0, sp), arg = sp < 0 ? "" : line.substring(sp + 1).trim();
		int last = arg.lastIndexOf(' ');
		String head = last < 0 ? arg : arg.substring(0, last).trim(), tail = arg.substring(last + 1);
		try {
			switch (cmd) {
				case "click", "longclick" -> click(find(arg), cmd.equals("longclick"));
				case "type" -> {
					String[] w = arg.split("\\s+", 2);
					if (!(find(w[0]) instanceof TextView t)) throw new Oops(w[0] + " is not a text field");
					t.setText(w.length > 1 ? w[1] : "");
				}
				case "item", "longitem" -> item(find(head), Integer.parseInt(tail), cmd.equals("longitem"));
				case "seek" -> {
					if (!(find(head) instanceof SeekBar sb)) throw new Oops(head + " is not a SeekBar");
					seek(sb, Integer.parseInt(tail));
				}
				case "drag" -> {
					String[] w = head.split("\\s+");
					String v = w.length > 1 ? head.substring(0, head.lastIndexOf(' ')).trim() : "";
					if (v.isEmpty()) throw new Oops("drag V DX DY");
					drag(find(v), Float.parseFloat(w[w.length - 1]), Float.parseFloat(tail));
				}
				case "pull" -> pull(find(arg));
				case "pick" -> pick(arg);
				case "back" -> back();
				case "wait" -> waitFor(Double.parseDouble(arg));
				case "print" -> print();
				case "shot" -> shot(arg);
				case "start" -> start(arg.split("\\s+"));
				case "fragment" -> fragment(arg.split("\\s+"));
				default -> throw new Oops("unknown command");
			}
			settle();
			List<Toast> shown = shadowOf(app).getShownToasts();
			for (; toasts < shown.size(); toasts++) say("# toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		} catch (Oops | NumberFormatException e) {
			if (strict) throw new AssertionError(line + ": " + e.getMessage(), e);
			say("! " + line + ": " + e.getMessage());
		} catch (Throwable e) {
			if (strict) throw new AssertionError(line + ": " + e, e);
			say("! " + line + ": " + e);
			e.printStackTrace(System.out);
		}
	}

	/** A finger on V: the nearest clickable view gets it; a row of a list goes to the list. */
	void click(View v, boolean lng) {
		for (View u = v; ; ) {
			if (lng ? u.isLongClickable() : u.isClickable()) {
				if (!u.isEnabled()) throw new Oops("disabled");
				if (lng) u.performLongClick();
				else u.performClick();
				return;
			}
			ViewParent p = u.getParent();
			if (p instanceof AdapterView<?> av) {
				int n = av.getPositionForView(u);
				if (lng) longItem(av, u, n);
				else av.performItemClick(u, n, av.getItemIdAtPosition(n));
				return;
			}
			if (p instanceof RecyclerView rv) {
				touch(rv, u, lng);
				return;
			}
			if (!(p instanceof View)) break;
			u = (View) p;
		}
		if (lng) v.performLongClick();
		else v.performClick();
	}

	void item(View v, int n, boolean lng) {
		View list = null;
		for (View u : views(v)) if (u instanceof AdapterView || u instanceof RecyclerView) {
			list = u;
			break;
		}
		if (list instanceof AbsSpinner s) {
			if (lng) throw new Oops("no long click on a Spinner");
			s.setSelection(n);
		} else if (list instanceof AdapterView<?> av) {
			av.setSelection(n);
			step();
			layout(av.getRootView());
			View row = av.getChildAt(n - av.getFirstVisiblePosition());
			if (row == null) row = av.getAdapter().getView(n, null, av);
			if (lng) longItem(av, row, n);
			else av.performItemClick(row, n, av.getItemIdAtPosition(n));
		} else if (list instanceof RecyclerView rv) {
			rv.scrollToPosition(n);
			step();
			layout(rv.getRootView());
			RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
			if (h == null) throw new Oops("no row " + n);
			touch(rv, h.itemView, lng);
		} else throw new Oops("no list in " + idName(v));
	}

	static void longItem(AdapterView<?> av, View row, int n) {
		AdapterView.OnItemLongClickListener l = av.getOnItemLongClickListener();
		if (l == null) throw new Oops("the list has no long click listener");
		l.onItemLongClick(av, row, n, av.getItemIdAtPosition(n));
	}

	/** Real touch events at the center of row (a child of rv), for the app's OnItemTouchListener. */
	static void touch(RecyclerView rv, View row, boolean lng) {
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (lng) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger down at the top of v, dragged down by v's height (at least 600 px), and lifted. */
	static void pull(View v) {
		layout(v.getRootView());
		float x = v.getWidth() / 2f, d = Math.max(600, v.getHeight());
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		for (int k = 1; k <= 10; k++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, x, 1 + d * k / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 1 + d, 0));
	}

	static void seek(SeekBar sb, int n) throws Exception {
		SeekBar.OnSeekBarChangeListener l = shadowOf(sb).getOnSeekBarChangeListener();
		if (l != null) l.onStartTrackingTouch(sb);
		Method m = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
		m.setAccessible(true);
		m.invoke(sb, n, true, false); // fromUser=true, as a drag
		if (l != null) l.onStopTrackingTouch(sb);
	}

	/** Ten moves of 20 ms, then the finger rests (still moves at the end) before it lifts, so the view sees no fling. */
	static void drag(View v, float dx, float dy) {
		layout(v.getRootView());
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t0 = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 15; k++) {
			int d = Math.min(k, 10);
			v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 20 * k + (k > 10 ? 200 : 0), MotionEvent.ACTION_MOVE, x + dx * d / 10, y + dy * d / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 520, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** As a gallery does: a content://media URI whose row gives the file's path (_data) and name. */
	public void pick(String file) {
		if (pickRequest == null) throw new Oops("the app asked for no file");
		File f = new File(file).getAbsoluteFile();
		if (!f.isFile()) throw new Oops("no file " + f);
		Intent data = new Intent().setData(Gallery.add(f));
		Intent request = pickRequest;
		pickRequest = null;
		shadowOf(pickAsker).receiveResult(request, Activity.RESULT_OK, data);
	}

	public void back() {
		Front f = front();
		if (f.popup() != null) f.popup().dismiss();
		else if (f.dialog() != null) { // as the key: the dialog's OnKeyListener first, else it cancels if cancelable
			f.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			f.dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		else {
			// the back key as a phone sends it, so the app's onKeyDown sees it (unhandled, the key up calls onBackPressed)
			Activity a = top();
			if (!a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) a.onBackPressed();
			else a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	public String texts() {
		Front f = front();
		StringBuilder sb = new StringBuilder("[" + f.name() + "]\n");
		for (View v : views(f.root())) if (v instanceof TextView t) {
			String id = idName(v), s = t.getText().toString().replace("\n", "\\n");
			if (id != null) sb.append(id).append(": ").append(s).append('\n');
			else if (!s.isEmpty()) sb.append(s).append('\n');
		}
		return sb.toString();
	}

	public void print() {
		System.out.print(texts());
		System.out.flush();
	}

	public void shot(String file) throws Exception {
		View root = front().root();
		layout(root);
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File(file).getAbsoluteFile();
		f.getParentFile().mkdirs();
		try (OutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		say("# " + f + " " + b.getWidth() + "x" + b.getHeight());
	}

	static String full(String name) {
		return name.startsWith(PKG + ".") ? name : PKG + "." + name;
	}

	/** As a phone's shell does: an explicit intent with string extras, in a new task, on top. */
	public void start(String... w) {
		Intent i = new Intent().setClassName(app, full(w[0])).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		for (int k = 1; k < w.length; k++) {
			int e = w[k].indexOf('=');
			if (e < 0) throw new Oops("extra without '=': " + w[k]);
			i.putExtra(w[k].substring(0, e), w[k].substring(e + 1));
		}
		if (declared.contains(i.getComponent().getClassName())) { // a service: as the shell's startservice
			app.startService(i);
			return;
		}
		cls(i.getComponent().getClassName(), Activity.class);
		try {
			app.getPackageManager().getActivityInfo(i.getComponent(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new Oops(w[0] + " is not declared in the manifest");
		}
		push(i, null, null);
	}

	public void fragment(String... w) throws Exception {
		Activity a = top();
		String c = w.length > 1 ? w[1] : "linearLayout_account";
		int id = app.getResources().getIdentifier(c, "id", PKG);
		if (a == null || a.findViewById(id) == null) throw new Oops("the top activity has no " + c);
		// as the app makes them: with the activity when the class takes one (LocalProjectFragment(Context)), else bare
		Class<? extends android.app.Fragment> k0 = cls(full(w[0]), android.app.Fragment.class);
		android.app.Fragment f = null;
		for (java.lang.reflect.Constructor<?> k : k0.getConstructors()) if (k.getParameterCount() == 1 && k.getParameterTypes()[0].isInstance(a)) f = (android.app.Fragment) k.newInstance(a);
		if (f == null) f = k0.getDeclaredConstructor().newInstance();
		a.getFragmentManager().beginTransaction().replace(id, f).commit();
	}
}
