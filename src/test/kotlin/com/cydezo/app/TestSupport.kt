/*
 * Provides a JUnit rule that runs FarolStubServer on the sample data around each test, and a
 * polling wait that pumps Robolectric's main looper.
 */
package com.cydezo.app

import android.os.Looper
import com.cydezo.stub.FarolStubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Starts the servers' stand-in on the sample data in stubs/data and points the app at it. */
class StubServerRule : ExternalResource() {
    val server = FarolStubServer()

    override fun before() {
        // androidx keeps the first test's Application in a static factory, which would hand later
        // tests' view models the first test's preferences and cache.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // start returns the origin on a free port, and the app reads it from this system property.
        System.setProperty("farol.origin", server.start(File("stubs/data")))
    }

    override fun after() {
        server.stop()
        System.clearProperty("farol.origin")
    }
}

/** Runs the main looper until [condition] holds, while the app's background calls finish. */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // The timeout is checked only while the condition is false, so a condition that is already
    // true returns at once; the 10 ms sleep gives server threads time to run.
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
