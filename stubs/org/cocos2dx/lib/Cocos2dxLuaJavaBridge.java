// Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua, so each value handed to Lua is
// printed on System.out in one line, for a run or a test to read.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        System.out.println("Lua <- function " + luaFunctionId + ": " + quote(value));
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        System.out.println("Lua <- " + luaFunctionName + "(" + quote(value) + ")");
        return 0;
    }

    // The engine answers the function's new reference count; the stand-in keeps no count and answers 0.
    public static int retainLuaFunction(int luaFunctionId) {
        System.out.println("Lua: retain " + luaFunctionId);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        System.out.println("Lua: release " + luaFunctionId);
        return 0;
    }

    private static String quote(String value) {
        return value == null ? "null" : "\"" + value + "\"";
    }
}
