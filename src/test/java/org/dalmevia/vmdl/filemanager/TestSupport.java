package org.dalmevia.vmdl.filemanager;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.dalmevia.vmdl.SwingTests;
import org.dalmevia.vmdl.filemanager.gui.ProgressInterface;

/**
 * Test support: answers the modal dialogs a test sets off, one step per dialog, from a
 * background thread, so no test blocks on a dialog. Each step waits for a showing modal dialog
 * with its title and then acts on it on the event thread. Also builds small repositories.
 */
public final class TestSupport {
	public interface Action {
		void act(Window dialog) throws Exception;
	}

	private final Thread thread;
	private volatile Throwable failure;

	private TestSupport(final Object[] steps) {
		thread = new Thread(() -> {
			try {
				for (int i = 0; i < steps.length; i += 2)
					step((String) steps[i], (Action) steps[i + 1]);
			} catch (Throwable t) {
				failure = t;
			}
		}, "dialog answers");
		thread.setDaemon(true);
		thread.start();
	}

	/** Steps are pairs: a dialog title, then the Action for that dialog. */
	public static TestSupport answer(Object... steps) {
		return new TestSupport(steps);
	}

	/** Waits for every step to have run, rethrowing what went wrong. */
	public void finish() throws Throwable {
		thread.join(20000);
		if (thread.isAlive())
			throw new AssertionError("dialog driver did not finish");
		if (failure != null)
			throw failure;
	}

	private void step(String title, Action action) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			Window w = find(title);
			if (w != null) {
				SwingUtilities.invokeLater(() -> {
					try {
						action.act(w);
					} catch (Throwable t) {
						failure = t;
					}
				});
				Thread.sleep(60);
				return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no dialog '" + title + "' showed");
			Thread.sleep(20);
		}
	}

	private static Window find(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof Dialog && ((Dialog) w).isModal() && w.isShowing() && title.equals(((Dialog) w).getTitle()))
				return w;
		return null;
	}

	/** An action that clicks the button with this text. */
	public static Action click(String text) {
		return w -> button(w, text).doClick();
	}

	public static AbstractButton button(Container c, String text) {
		AbstractButton b = SwingTests.find(c, AbstractButton.class, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		return b;
	}

	/**
	 * Runs the task on the event thread, as the program's menu and link handlers do, failing
	 * instead of waiting for ever on a dialog nobody answers.
	 */
	public static <T> T edt(Callable<T> task) throws Throwable {
		CompletableFuture<T> f = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				f.complete(task.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		try {
			return f.get(30, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			throw e.getCause();
		} catch (TimeoutException e) {
			throw new AssertionError("still waiting on the event thread, a dialog is open");
		}
	}

	/** Records what an operation reports: its last state and the furthest progress. */
	public static final class Progress implements ProgressInterface {
		public volatile String state;
		public volatile int total, current;

		public void setState(String state, int total) {
			this.state = state;
			this.total = total;
		}

		public void setProgress(int current) {
			this.current = Math.max(this.current, current);
		}
	}

	/** A repository root in dir, described "VMDL Files", listing the program's extensions. */
	public static CPSFile root(File dir) throws IOException {
		dir.mkdirs();
		CPSFile root = CPSFile.createRoot(dir, new String[] {".smv", ".smd", ".umd", ".umv"});
		root.writeDescription(new FileDescription("VMDL Files", "Group", File.separator));
		return root;
	}

	public static CPSFile group(CPSFile parent, String name) throws IOException {
		CPSFile g = parent.createChildDirectory(name);
		g.writeDescription(new FileDescription(name, "Group", File.separator));
		return g;
	}

	public static CPSFile file(CPSFile parent, String name, String text) throws IOException {
		CPSFile f = parent.createChild(name, ".umd");
		f.writeDescription(new FileDescription(name, "UMD Configuration", ".umd"));
		write(f.getData().getFile(), text);
		return f;
	}

	public static void write(File f, String text) throws IOException {
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes("ISO-8859-1"));
		}
	}

	public static String read(File f) throws IOException {
		try (InputStream in = new FileInputStream(f)) {
			return new String(in.readAllBytes(), "ISO-8859-1");
		}
	}
}
