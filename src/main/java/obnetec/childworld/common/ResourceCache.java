/*
 * Wraps Cache.open and owns a static table that clear empties while holding its lock.
 */
package obnetec.childworld.common;

import java.util.Hashtable;

public class ResourceCache {
	private final static Hashtable _cache = new Hashtable();


	public static void open() {
		Cache.open();
	}

	public static void clear() {
		synchronized (_cache) {
			_cache.clear();
		}
	}
}
