package app.pridevex.vpncore.rj5gxv2ray.core.vpnutils;

import java.io.File;

/** Prepares a bundled native program to be started. */
public final class CustomNativeLoader {

    public static void setExecutable(File file) {
        if (file.isFile() && !file.canExecute()) file.setExecutable(true);
    }
}
