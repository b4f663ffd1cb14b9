/*
 * Sets up the process before any page runs: it opens the stored settings, configures Fresco to use
 * Java memory and the Java transcoder with native code off, and points Retrofit at the saved
 * server address. It then starts a background job that refreshes the saved config and lottery
 * list. The order matters, because later code reads the settings and RetrofitFactory through
 * singletons that must already be ready.
 */
package com.lansanex.yiboapp

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType
import com.lansanex.yiboapp.data.YiboPreference
import com.lansanex.yiboapp.network.HttpResult
import com.lansanex.yiboapp.network.RetrofitFactory
import com.lansanex.yiboapp.network.httpRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class YiboApplication : Application() {
    /** Fetches the system config and the lottery list into the preferences. */
    lateinit var startup: Job
        private set

    override fun onCreate() {
        super.onCreate()
        // Opened first so that every later YiboPreference.instance(null) call, such as the request
        // interceptor's, finds this object.
        val preference = YiboPreference.open(this)
        val frescoConfig = ImagePipelineConfig.newBuilder(this)
            .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
            .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
        frescoConfig.experiment().setNativeCodeDisabled(true)
        Fresco.initialize(this, frescoConfig.build(), null, false)
        RetrofitFactory.init(preference.serverUrl ?: getString(R.string.server_url))
        startup = CoroutineScope(Dispatchers.IO).launch {
            val config = httpRequest { RetrofitFactory.apiService.getSysConfig() }
            // The config is saved only when the call succeeds and the envelope says success;
            // otherwise the earlier saved JSON stays, and the lottery request still runs.
            if (config is HttpResult.Success && config.data.isSuccess) preference.config = config.data.content.toString()
            val lotterys = httpRequest { RetrofitFactory.apiService.getLotterys() }
            if (lotterys is HttpResult.Success && lotterys.data.isSuccess) preference.lotterys = lotterys.data.content.toString()
        }
    }
}
