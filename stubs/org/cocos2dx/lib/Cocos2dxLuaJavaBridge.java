/*
 * Stand-in for the cocos2d-x Lua VM's bridge: no Lua runs here. It keeps and prints every string a
 * handler id receives, so a run can show what the game's Lua side would get.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    private static final Map<Integer, List<String>> received = new HashMap<>();

    public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
        List<String> list = received.get(luaFunctionId);
        if (list == null) {
            list = new ArrayList<>();
            received.put(luaFunctionId, list);
        }
        list.add(value);
        System.out.println("Lua[" + luaFunctionId + "] <- " + value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        System.out.println("Lua[" + luaFunctionId + "] released");
        return 0;
    }

    /** What the handler id has received so far, in order. */
    public static synchronized List<String> received(int luaFunctionId) {
        List<String> list = received.get(luaFunctionId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }
}
