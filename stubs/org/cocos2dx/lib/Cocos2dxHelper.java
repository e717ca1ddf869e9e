// Stand-in for the Cocos2d-x engine's helper: only terminateProcess, which ends the process as the
// engine does.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void terminateProcess() {
        System.out.println("Cocos2dx: terminate process");
        // Under Robolectric this only records the pid as killed (ShadowProcess.wasKilled); the JVM goes on.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
