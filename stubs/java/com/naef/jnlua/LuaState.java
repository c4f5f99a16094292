// Stand-in for JNLua's LuaState (JNLua is served by no registry): the stack calls that the project makes, over
// a Lua state of LuaJ (org.luaj:luaj-jse), which does the Lua work.
package com.naef.jnlua;

import java.util.ArrayList;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	private final Globals globals = JsePlatform.standardGlobals();
	/** The stack of the Java function being called, or the outer stack outside any call. */
	private ArrayList<LuaValue> stack = new ArrayList<LuaValue>();

	public Globals getGlobals() {
		return globals;
	}

	/** Puts a global table named name that holds each function under its getName(), and pushes that table. */
	public void register(String name, NamedJavaFunction[] functions) {
		LuaTable table = new LuaTable();
		for (NamedJavaFunction function : functions) {
			table.set(function.getName(), toLua(function));
		}
		globals.set(name, table);
		push(table);
	}

	/** A Lua function that calls function with its arguments on a stack of their own. */
	public LuaValue toLua(final JavaFunction function) {
		return new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				ArrayList<LuaValue> caller = stack;
				stack = new ArrayList<LuaValue>();
				for (int i = 1; i <= args.narg(); i++) {
					stack.add(args.arg(i));
				}
				try {
					int results = Math.min(function.invoke(LuaState.this), stack.size());
					return LuaValue.varargsOf(stack.subList(stack.size() - results, stack.size()).toArray(new LuaValue[results]));
				} finally {
					stack = caller;
				}
			}
		};
	}

	public int getTop() {
		return stack.size();
	}

	/** The value at index: 1 is the bottom of the stack, -1 its top. */
	public LuaValue get(int index) {
		return stack.get(index > 0 ? index - 1 : stack.size() + index);
	}

	public boolean isString(int index) {
		return get(index).isstring();
	}

	public boolean isFunction(int index) {
		return get(index).isfunction();
	}

	public String toString(int index) {
		return isString(index) ? get(index).tojstring() : null;
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			stack.remove(stack.size() - 1);
		}
	}

	public void push(LuaValue value) {
		stack.add(value);
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(LuaValue.valueOf(value));
	}

	/** Sets t[key] to the value on the top, t being the table at index, and pops that value. */
	public void setField(int index, String key) {
		get(index).set(key, get(-1));
		pop(1);
	}
}
