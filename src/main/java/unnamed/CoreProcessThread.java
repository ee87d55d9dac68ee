package unnamed;

import android.content.Intent;

import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.CustomNativeLoader;
import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.StreamGobbler;
import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.VpnUtils;
import app.pridevex.vpncore.rj5gxv2ray.service.PrideVexService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the lifecycle and management of the native core process.
 */
public class CoreProcessThread extends Thread implements SettingKeys {

    /**
     * Interface for signaling when the tunnel/core should stop.
     */
    public interface StopCallback {
        void onStopRequested();
    }

    public static final String logTag = StringDecoder.decode("", "");
    public final StopCallback stopCallback;
    public final PrideVexService service;
    public File coreFile;
    public Process process;
    public static VpnSettings configStore;

    /**
     * Constructs a new CoreProcessThread instance.
     *
     * @param service  The PrideVexService instance.
     * @param callback Callback to invoke when the process should stop.
     */
    public CoreProcessThread(PrideVexService service, StopCallback callback) {
        this.service = service;
        configStore = VpnSettings.getInstance(service);
        this.stopCallback = Objects.requireNonNull(callback);
    }

    /**
     * Handles the output from the native process.
     * @param output Output line from the process.
     */
    private void handleOutput(String output) {
        final String tunnelMarker = StringDecoder.decode("", "");
        final String restartMarker = StringDecoder.decode("", "");
        final String hostStopMarker = StringDecoder.decode("", "");

        if (output.contains(tunnelMarker)) {
            Logger.info(StringDecoder.decode("", ""), service.getResources().getString(R.string.errorMessage));
            String[] outputParts = output.split(StringDecoder.decode("", ""));
            logDebug(outputParts[1].replace(configStore.resolveSetting(KEY_ENDPOINT_HOST),
                            AppUtils.maskText(
                                    configStore.resolveSetting(KEY_ENDPOINT_HOST)))
                    .replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    .replace(StringDecoder.decode("", ""), "")
                    .replace(StringDecoder.decode("", ""), " "));
            logDebug(String.format(StringDecoder.decode("", ""), configStore.getHostAlias(),
                    service.getResources().getString(R.string.errorMessage)));
            service.startTunnel(true);
        } else if(output.toLowerCase().contains(restartMarker)) {
            logDebug(StringDecoder.decode("", ""));
            service.startService(
                    new Intent(service, PrideVexService.class)
                            .setAction(StringDecoder.decode("", ""))
                            .putExtra(StringDecoder.decode("", ""),
                                    service.getResources().getString(R.string.restartMessage))
            );
        } else if (output.toLowerCase().contains(hostStopMarker)) {
            Logger.setRunning(false);
            logDebug(configStore.getHostAlias() + StringDecoder.decode("", ""));
            stopCallback.onStopRequested();
            interrupt();
        }
        else if (output.contains(StringDecoder.decode("", ""))) {
            Logger.setRunning(false);
            logDebug(StringDecoder.decode("", ""));
            stopCallback.onStopRequested();
            interrupt();
        }
    }

    /**
     * Logs a debug message while the VPN runs and the network is available.
     *
     * @param data The message to log.
     */
    public void logDebug(String data) {
        if (DeviceHelper.isNetworkAvailable(service) && Logger.isActive())
            Logger.log(data);
    }

    /**
     * Writes a string to a file, creating the file if it does not exist.
     *
     * @param outputFile   The file to write to.
     * @param fileContents The string to write.
     */
    public static void writeFile(File outputFile, String fileContents) throws IOException {
        if(!outputFile.exists()) {
            outputFile.createNewFile();
        }
        try (FileWriter fileWriter = new FileWriter(outputFile, false)) {
            fileWriter.write(fileContents);
        }
    }

    /**
     * Writes the configuration JSON to a file in the given directory.
     * Also ensures a second, empty file exists there.
     *
     * @param outputDirectory   Directory to write the config file.
     * @param configJson        JSON configuration string.
     * @return The written config file.
     */
    public final File writeConfigFile(File outputDirectory, String configJson) throws IOException {
        File configFile = new File(outputDirectory, StringDecoder.decode("", ""));
        if (configFile.exists())
            configFile.delete();
        writeFile(configFile, configJson);
        File placeholderFile = new File(outputDirectory, StringDecoder.decode("", ""));
        if(!placeholderFile.exists()) {
            try {
                placeholderFile.createNewFile();
            } catch (Exception ignored) {}
        }
        return configFile;
    }

    /**
     * Interrupts the core process thread and destroys the native process.
     */
    @Override
    public void interrupt() {
        try {
            if(process != null) {
                process.destroy();
                process = null;
            }
        } catch (Exception ignored) {}
        try {
            if(coreFile != null) {
                VpnUtils.killProcess(coreFile);
                coreFile = null;
            }
        } catch (Exception ignored) {}
        super.interrupt();
    }

    /**
     * Main thread execution. Prepares the configuration, starts the native process,
     * and listens to its output.
     */
    @Override
    public void run() {
        try {
            StringBuilder command = new StringBuilder();
            String nativeLibPath = service.getApplicationInfo().nativeLibraryDir;
            if (nativeLibPath != null) {
                coreFile = new File(nativeLibPath, StringDecoder.decode("", ""));
                CustomNativeLoader.setExecutable(coreFile);
                if (coreFile.exists()) {
                    String configJson = configStore.buildConfigString();
                    final String endpointKey = StringDecoder.decode("", "");
                    final String separator = StringDecoder.decode("", "");
                    final String hostPlaceholder = StringDecoder.decode("", "");

                    JSONObject jsonObject = new JSONObject(configJson);
                    String addressValue = jsonObject.getString(endpointKey).split(separator)[0]
                            .replace(hostPlaceholder, configStore.resolveSetting(KEY_ENDPOINT_HOST));
                    String resolvedIP = InetAddress
                            .getByName(addressValue)
                            .getHostAddress();
                    jsonObject.put(endpointKey, resolvedIP + separator + jsonObject.getString(endpointKey).split(separator)[1]);
                    configJson = jsonObject.toString();

                    configStore.setPort(AppUtils.encryptData(resolvedIP));
                    File configFile = writeConfigFile(service.getFilesDir(), configJson);
                    final String cmdPrefix = StringDecoder.decode("", "");
                    final String cmdPostfix = StringDecoder.decode("", "");
                    command.append(coreFile.getCanonicalPath())
                            .append(cmdPrefix + configFile.getPath() + cmdPostfix);
                    String commandString = command.toString().trim();
                    if(commandString.isEmpty()) {
                        stopCallback.onStopRequested();
                        interrupt();
                    } else {
                        // Start the native core process and forward its output lines
                        process = Runtime.getRuntime().exec(commandString);
                        if(process != null) {
                            Logger.info(StringDecoder.decode("", ""),
                                    service.getResources().getString(R.string.processStarted));

                            StreamGobbler.OnLineListener callback =
                                    line -> {
                                        handleOutput(line);
                                    };
                            Thread stdOutThread = new StreamGobbler(process.getInputStream(), callback);
                            Thread stdErrThread = new StreamGobbler(process.getErrorStream(), callback);
                            stdOutThread.start();
                            stdErrThread.start();
                            process.waitFor();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // the host could not be resolved, or the config written or the core started: the connection ends
            stopCallback.onStopRequested();
        } catch (InterruptedException ignored) {
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
