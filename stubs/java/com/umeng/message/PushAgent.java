// Stand-in for the Umeng push SDK's agent: a plain push service that keeps its state in memory.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
	private static PushAgent instance;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private boolean enabled;
	private UHandler clickHandler;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	/**
	 * The handler is never called here, since no notification arrives, while Umeng calls it when a
	 * notification is tapped.
	 */
	public void setNotificationClickHandler(UHandler handler) {
		clickHandler = handler;
	}

	/** Records the alias of the given type; answers true. */
	public synchronized boolean addAlias(String alias, String type) {
		aliases.put(type, alias);
		return true;
	}
}
