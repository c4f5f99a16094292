// Stand-in for the Corona engine's CoronaRuntime: the game's Lua state, with the engine's Lua globals that a game
// uses here: require of plugin modules, Runtime:addEventListener and timer.performWithDelay.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime {
	private static final String RUNTIME = "Runtime = { listeners = {} }\n"
			+ "function Runtime:addEventListener(name, listener)\n"
			+ "  self.listeners[name] = self.listeners[name] or {}\n"
			+ "  table.insert(self.listeners[name], listener)\n"
			+ "end\n"
			+ "function Runtime:dispatchEvent(event)\n"
			+ "  for _, listener in ipairs(self.listeners[event.name] or {}) do listener(event) end\n"
			+ "end\n";

	private final LuaState luaState = new LuaState();

	CoronaRuntime() {
		Globals globals = luaState.getGlobals();
		globals.load(RUNTIME, "Runtime").call();

		// require "plugin.name" creates the class plugin.name.LuaLoader and calls it with the module name.
		LuaTable searchers = globals.get("package").get("searchers").checktable();
		searchers.set(searchers.length() + 1, new OneArgFunction() {
			@Override
			public LuaValue call(LuaValue name) {
				try {
					Class<?> loader = Class.forName(name.tojstring() + ".LuaLoader");
					return luaState.toLua((JavaFunction) loader.getDeclaredConstructor().newInstance());
				} catch (ReflectiveOperationException e) {
					return valueOf("\n\tno class '" + name + ".LuaLoader'");
				}
			}
		});

		// timer.performWithDelay(ms, listener) calls the listener after ms, on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		LuaTable timer = new LuaTable();
		timer.set("performWithDelay", new TwoArgFunction() {
			@Override
			public LuaValue call(LuaValue delay, final LuaValue listener) {
				handler.postDelayed(() -> listener.call(), delay.checklong());
				return NONE;
			}
		});
		globals.set("timer", timer);
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** Runs the Lua file at path as the game's main chunk. */
	void run(String path) {
		luaState.getGlobals().loadfile(path).call();
	}
}
