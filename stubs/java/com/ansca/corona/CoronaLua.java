// Stand-in for the Corona engine's CoronaLua: references to Lua values, and events sent to Lua. Results of the
// called Lua functions are dropped: the project asks for none.
package com.ansca.corona;

import java.util.HashMap;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import com.naef.jnlua.LuaState;

public class CoronaLua {
	public static final int REFNIL = -1;

	private static final Map<Integer, LuaValue> refs = new HashMap<Integer, LuaValue>();
	private static int lastRef = 0;

	/** Keeps the value at index and returns its reference. */
	public static int newRef(LuaState L, int index) {
		refs.put(++lastRef, L.get(index));
		return lastRef;
	}

	public static void deleteRef(LuaState L, int ref) {
		refs.remove(ref);
	}

	/** Pushes a table whose name field is name. */
	public static void newEvent(LuaState L, String name) {
		LuaTable event = new LuaTable();
		event.set("name", name);
		L.push(event);
	}

	/** Pops the event on the top and calls the referenced function with it. */
	public static void dispatchEvent(LuaState L, int ref, int nresults) {
		LuaValue event = L.get(-1);
		L.pop(1);
		refs.get(ref).call(event);
	}

	/** Pops the event on the top and hands it to the listeners of Runtime:addEventListener(event.name, listener). */
	public static void dispatchRuntimeEvent(LuaState L, int nresults) {
		LuaValue event = L.get(-1);
		L.pop(1);
		L.getGlobals().get("Runtime").method("dispatchEvent", event);
	}
}
