/*
 * Starts a native core process for profiles of type HYSTERIA2 by writing the profile's settings to
 * a JSON file and launching a bundled binary that reads it. startCore checks the profile type,
 * then calls writeConfigFile, which derives the SOCKS port from localPort and serializes the bean
 * from Hysteria2Parser. It then builds the command line with buildArgs and hands it to a fresh
 * CoreProcess kept in the static coreController field. Any step returning null ends the launch
 * silently.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.Hysteria2Bean;
import com.belvetec.ang.dto.ProfileItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Hysteria2Launcher {
    public static final String binaryName = StringDecoder.decode("", "");
    public static final String defaultArg = StringDecoder.decode("", "");
    public static CoreProcess coreController;
    public final static Hysteria2Launcher INSTANCE = new Hysteria2Launcher();
    
    // command line for the bundled native binary
    public final List buildArgs(Context context, File configFile) {
        List args = new ArrayList();
        // The binary is resolved inside the app's native library directory, where the platform
        // unpacks the packaged native libraries.
        args.add(new File(context.getApplicationInfo().nativeLibraryDir, binaryName).getAbsolutePath());
        args.add(StringDecoder.decode("", ""));
        args.add(StringDecoder.decode("", ""));
        args.add(configFile.getAbsolutePath());
        args.add(StringDecoder.decode("", "")); 
        args.add(StringDecoder.decode("", ""));  
        args.add(StringDecoder.decode("", ""));
        return args;
    }
	
    public final File writeConfigFile(Context context, ProfileItem profile, String localPort) throws FileNotFoundException {
        // Only the text before the first separator is used as the port; for example 10808 followed
        // by the separator and more text yields 10808. split always returns at least one element,
        // so first does not fail, but a non-numeric part makes parseInt throw
        // NumberFormatException.
        List portParts = (localPort != null ? StringsKt.split(localPort, new String[]{StringDecoder.decode("", "")}, false, 0) : null);
        String portText = portParts != null ? (String)CollectionsKt.first(portParts) : null;
        
        if (portText == null || portText.length() == 0) {
            return null;
        }
        int socksPort = Integer.parseInt(portText);
           
        Hysteria2Bean bean = Hysteria2Parser.INSTANCE.getBean(profile, socksPort);
        
        if (bean == null) {
            return null;
        }

        // The name is the milliseconds since boot, such as 5400123.json, so each launch normally
        // writes a new file in the directory excluded from backups.
        File file = new File(context.getNoBackupFilesDir(), "" + SystemClock.elapsedRealtime() + ".json");
        
        File parentDir = file.getParentFile();
        if (parentDir != null) {
            parentDir.mkdirs();
        }
        
        FilesKt.writeText(file, ConfigSerializer.INSTANCE.toJson(bean), Charsets.UTF_8);
        return file;
    }

    public final void startCore(Context context, ProfileItem profile, String localPort) throws FileNotFoundException {
        if (profile != null) {
            EConfigType configType = profile.getConfigType();
            if (configType != null && configType.equals(EConfigType.HYSTERIA2)) {
                File configFile = writeConfigFile(context, profile, localPort);
                
                if (configFile == null) {
                    return;
                }
                
                List args = buildArgs(context, configFile);
                // The static reference is replaced on every launch, so it points only at the most
                // recently started process.
                Hysteria2Launcher.coreController = new CoreProcess();
                coreController.start(context, args);
            }
        }
    }

}
