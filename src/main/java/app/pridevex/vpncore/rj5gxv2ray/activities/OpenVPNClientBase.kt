package app.pridevex.vpncore.rj5gxv2ray.activities

import android.content.Context
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.StringDecoder
import unnamed.VpnSettings
import unnamed.ViewModelFactory
import unnamed.XteaCipher

/** Reads the protocol stored for [context]. */
fun getProtocol(context: Context): String = VpnSettings.getInstance(context).getProtocol()

/** Base of the app's screens: settings and preferences. */
open class OpenVPNClientBase : AppCompatActivity() {
    fun getConfig(): VpnSettings = VpnSettings.getInstance(this)

    fun getPref(): SharedPreferences = PrideVexApplication.getAppPrefs()

    fun getEditor(): SharedPreferences.Editor = VpnSettings.editor

    /** Supplies a new [ViewModelFactory]. */
    object ModelFactory : () -> ViewModelFactory {
        override fun invoke(): ViewModelFactory = ViewModelFactory()
    }

    /** Opens the MMKV instance in multi-process mode. */
    object MmkvProvider : () -> MMKV {
        override fun invoke(): MMKV = MMKV.mmkvWithID(
            StringDecoder.decode("", ""),
            MMKV.MULTI_PROCESS_MODE
        )
    }

    /** Reads the protocol for [context] and passes it to [settings], if any. */
    suspend fun applyProtocol(context: Context, settings: VpnSettings?) {
        val protocol = getProtocol(context)
        withContext(Dispatchers.IO) {
            settings?.setProtocol(protocol)
        }
    }

    /** Factory for ViewModel creation */
    class ActivityFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
        override fun invoke() = activity.defaultViewModelProviderFactory
    }

    /** ViewModel store provider */
    class ActivityStore(private val activity: ComponentActivity) : () -> ViewModelStore {
        override fun invoke() = activity.viewModelStore
    }

    /** Creation extras provider */
    class ActivityExtras(
        private val provider: (() -> CreationExtras)?,
        private val activity: ComponentActivity
    ) : () -> CreationExtras {
        override fun invoke() = provider?.invoke() ?: activity.defaultViewModelCreationExtras
    }

    companion object {
        /** Deciphers [data] (an APK entry, for ApkCopier) with [key] through XteaCipher; "" when it cannot. */
        fun decode(context: Context, data: ByteArray, key: String): String =
            XteaCipher.decryptWithKey(data, key)?.let { String(it, Charsets.UTF_8) } ?: ""
    }
}
