/*
 * Stand-in for the game's native library (a host, not rebuilt): the shadows beside this file take
 * the library's place, and each call that the game receives is recorded here, with its arguments
 * and the thread it came on, and printed.
 */
package libgame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeCalls {

	public static class Call {
		public final String name;
		public final List<Object> args;
		public final String thread;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = Arrays.asList(args);
			this.thread = Thread.currentThread().getName();
		}

		@Override
		public String toString() {
			return name + Arrays.deepToString(args.toArray()) + " on " + thread;
		}
	}

	private static final List<Call> sCalls = new ArrayList<Call>();

	static synchronized void record(String name, Object... args) {
		Call call = new Call(name, args);
		sCalls.add(call);
		System.out.println("game received " + call);
	}

	public static synchronized List<Call> calls() {
		return new ArrayList<Call>(sCalls);
	}

	public static synchronized void clear() {
		sCalls.clear();
	}
}
