/*
 * Drives the micro-tremor tracker through Robolectric's shadow sensor manager. Each test registers
 * an accelerometer, starts a tracking session, pushes readings to the registered listeners, and
 * checks the verdict that stop returns. When stop is asked to report, the verdict is also copied
 * into the shared EKSecurityManager.isSuspiciousMicroTremor flag, so that flag is reset after each
 * test. The companion isSuspiciousVariance is tested on its own with fixed variances to pin down
 * its two thresholds.
 */
package finos.sdk.core.security

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class EKMicroTremorTrackerTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private lateinit var accelerometer: Sensor

    @Before
    fun addAccelerometer() {
        // Added before each test so the tracker has an accelerometer to listen to when start is
        // called.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)
    }

    @After
    fun reset() {
        // The flag lives on a shared object, so a true verdict left here would leak into later
        // tests.
        EKSecurityManager.isSuspiciousMicroTremor = false
    }

    /**
     * Each event carries the value on the third axis only, so every reading's vector length equals
     * the given number.
     */
    private fun feed(magnitudes: List<Float>) = magnitudes.forEach {
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(0f, 0f, it)).build()
        )
    }

    @Test
    fun stillFeedIsSuspiciousAndReported() {
        val tracker = EKMicroTremorTracker(app)
        tracker.start()
        // Ten identical readings have variance 0, which counts as suspicious at any level.
        feed(List(10) { 9.81f })
        assertTrue(tracker.stop(reportVerdict = true))
        assertTrue(EKSecurityManager.isSuspiciousMicroTremor)
        // A new session clears the verdict.
        tracker.start()
        assertFalse(EKSecurityManager.isSuspiciousMicroTremor)
        // Stopping a session that received no readings returns false.
        assertFalse(tracker.stop())
    }

    @Test
    fun tremblingHandIsNotSuspiciousAndFewSamplesAreNotJudged() {
        val tracker = EKMicroTremorTracker(app)
        tracker.start()
        // The values cycle 9.70, 9.75 and 9.80, appearing four, three and three times. Their mean
        // is 9.745 and their population variance about 0.0017, far above the thresholds checked
        // below.
        feed(List(10) { 9.7f + (it % 3) * 0.05f })
        assertFalse(tracker.stop(reportVerdict = true))
        assertFalse(EKSecurityManager.isSuspiciousMicroTremor)

        tracker.start()
        // Seven readings are too few to judge, so the verdict stays false even though their
        // variance is 0.
        feed(List(7) { 9.81f })
        assertFalse(tracker.stop(reportVerdict = true))
        assertFalse(EKSecurityManager.isSuspiciousMicroTremor)
    }

    @Test
    fun suspiciousVarianceUsesAStricterThresholdNearGravity() {
        // Zero variance is suspicious whatever the second argument. Near 9.8 the cut lies between
        // 0.000004 and 0.00005, while at 5.0 it lies between 0.00005 and 0.0002, so the same
        // 0.00005 flips its verdict with the second argument.
        assertTrue(EKMicroTremorTracker.isSuspiciousVariance(0.0, 3.0))
        assertTrue(EKMicroTremorTracker.isSuspiciousVariance(0.000004, 9.8))
        assertFalse(EKMicroTremorTracker.isSuspiciousVariance(0.00005, 9.8))
        assertTrue(EKMicroTremorTracker.isSuspiciousVariance(0.00005, 5.0))
        assertFalse(EKMicroTremorTracker.isSuspiciousVariance(0.0002, 5.0))
    }
}
