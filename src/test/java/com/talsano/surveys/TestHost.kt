package com.talsano.surveys

import android.app.Application
import android.os.Bundle
import android.os.Looper
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URL

/**
 * What the tests share: the stub API server (stubs/TalsanoApiStub.java, run as its own process),
 * the host app's meta-data that points the SDK at it, and a fresh SDK for every test.
 */
internal object TestHost {
    const val KEY = "stub-workspace-key"

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the stub on a free port of 127.0.0.1 and waits until it answers. */
    fun startStub(workspaceFile: String = "stubs/workspace.json", port: Int = freePort()): Stub {
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path,
            "stubs/TalsanoApiStub.java", port.toString(), KEY, workspaceFile
        ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        val stub = Stub(port, process)
        waitFor(20_000) { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
        return stub
    }

    /** The host app's manifest meta-data: workspace key and API URL (null leaves one out). */
    fun setMetaData(apiUrl: String?, key: String? = KEY) {
        val metaData = Bundle()
        apiUrl?.let { metaData.putString("com.talsano.surveys.API_URL", it) }
        key?.let { metaData.putString("com.talsano.surveys.WORKSPACE_KEY", it) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData = metaData
    }

    /** Forgets the SDK built by an earlier test, so that init builds a new one. */
    fun resetSdk() {
        Talsano.instance = null
        for (name in listOf("initialized", "workspaceKey")) {
            Talsano::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, if (name == "initialized") false else null)
        }
    }

    /** Points the SDK at the stub and calls init, then waits for the workspace. */
    fun initWith(stub: Stub): PersistenceManager {
        resetSdk()
        setMetaData(stub.url)
        Talsano.init(app, true)
        val persistence = Talsano.instance.persistenceManagerForTests()
        waitFor { persistence.getWorkspace() != null }
        return persistence
    }

    /** Runs the main looper (and so Dispatchers.Main) until the condition holds. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    private fun freePort(): Int = ServerSocket(0).use { it.localPort }

    private fun Talsano.persistenceManagerForTests(): PersistenceManager =
        Talsano::class.java.getDeclaredField("persistenceManager").apply { isAccessible = true }
            .get(this) as PersistenceManager
}

internal class Stub(val port: Int, private val process: Process) : AutoCloseable {
    val url = "http://127.0.0.1:$port/"

    /** What the stub got: installed, seen and answers. */
    fun received(): JSONObject {
        val connection = URL("${url}received").openConnection() as HttpURLConnection
        return connection.inputStream.bufferedReader().use { JSONObject(it.readText()) }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}
