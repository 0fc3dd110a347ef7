/*
 * Checks SDK start-up against a fresh stub per test. After init the workspace is loaded, one
 * installed event is reported and the workspace key is locked. Calls made after resetSdk, with no
 * init, throw IllegalStateException.
 */
package com.talsano.surveys

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private lateinit var stub: Stub

    @Before
    fun setUp() {
        stub = TestHost.startStub()
    }

    @After
    fun tearDown() = stub.close()

    @Test
    fun initLoadsTheWorkspaceAndSendsTheInstalledEvent() {
        val persistence = TestHost.initWith(stub)
        assertEquals(11, persistence.getWorkspace()!!.surveys.size)
        // Polls until the stub has received exactly one installed event.
        TestHost.waitFor { stub.received().getJSONArray("installed").length() == 1 }
        assertThrows(IllegalStateException::class.java) { Talsano.setWorkspaceKey("other") }
    }

    @Test
    fun callsBeforeInitThrow() {
        TestHost.resetSdk()
        assertThrows(IllegalStateException::class.java) { Talsano.enterScreen("home") }
        assertThrows(IllegalStateException::class.java) { Talsano.reset() }
    }
}
