package finos.sdk.core.security

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.annotation.Keep
import finos.sdk.core.utils.EKLog
import kotlin.math.sqrt

@Keep
class EKMicroTremorTracker(context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    private val samples = ArrayDeque<Float>()
    private var isTracking = false

    fun start() {
        // With no accelerometer nothing registers and isTracking stays false, so stop() then
        // returns false.
        if (isTracking || accelerometer == null || sensorManager == null) return
        reset()
        // Clearing here means a session only ends suspicious if stop(true) sets it, since stop
        // never writes false.
        EKSecurityManager.isSuspiciousMicroTremor = false // fresh verdict each session
        isTracking = true
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI)
        EKLog.d("EKMicroTremorTracker", "Started biometric micro-tremor tracking")
    }

    /**
     * Resets internal sample storage.
     */
    fun reset() {
        // samples is written by the sensor callback, so every access holds its lock.
        synchronized(samples) {
            samples.clear()
        }
    }

    /**
     * Stops sensor listener and performs statistical verification of collected acceleration magnitudes.
     *
     * @param reportVerdict When `true`, a suspicious determination is written to [EKSecurityManager].
     * @return `true` if the sensor feed appears statistically inert.
     */
    fun stop(reportVerdict: Boolean = false): Boolean {
        if (!isTracking) return false
        isTracking = false

        sensorManager?.unregisterListener(this)

        val collected = synchronized(samples) {
            samples.toList()
        }

        // Too few readings return false and leave the stored verdict as start() set it.
        if (collected.size < 8) {
            EKLog.d("EKMicroTremorTracker", "Insufficient tremor samples (${collected.size}), skipping check")
            return false
        }

        val mean = collected.average()
        val variance = calculateVariance(collected)

        EKLog.d("EKMicroTremorTracker", "Tremor analysis: samples=${collected.size}, mean=$mean, variance=$variance")

        val isSuspicious = isSuspiciousVariance(variance, mean)
        if (isSuspicious) {
            EKLog.w("EKMicroTremorTracker", "⚠️ Suspicious static sensor feed detected! Variance=$variance, mean=$mean")
            if (reportVerdict) {
                EKSecurityManager.isSuspiciousMicroTremor = isSuspicious
            }
        }

        return isSuspicious
    }

    companion object {
        /**
         * Calculates the sample variance of the given values.
         */
        fun calculateVariance(samples: List<Float>): Double {
            if (samples.size < 2) return 0.0
            val meanValue = samples.average()
            val squaredDeviationsSum = samples.sumOf {
                (it - meanValue) * (it - meanValue)
            }
            // Divides by n - 1. For example, 9.8, 9.8 and 9.81 give a mean of 9.8033, squared
            // deviations summing to 6.67e-5, and a variance of 3.33e-5.
            return squaredDeviationsSum / (samples.size - 1)
        }

        /**
         * Statistical threshold evaluation. A variance of exactly 0.0, or one below the threshold,
         * indicates a perfectly stationary, simulated sensor stream.
         */
        @JvmStatic
        @JvmOverloads
        fun isSuspiciousVariance(variance: Double, meanMagnitude: Double = 9.8): Boolean {
            if (variance == 0.0) {
                return true
            }
            // A stricter threshold applies when the magnitude is close to gravity
            if (meanMagnitude in 9.0..10.6) {
                if (variance < 0.000005) {
                    return true
                }
            } else {
                if (variance < 0.0001) {
                    return true
                }
            }
            return false
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        event ?: return
        event.sensor ?: return
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // Accelerometer events carry three axis values.
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]

            // Calculate total instant magnitude: sqrt(x^2 + y^2 + z^2)
            val magnitude = sqrt(x * x + y * y + z * z)

            synchronized(samples) {
                // Keeps only the newest 100 magnitudes, so stop() judges the last 100 readings,
                // not the whole session.
                if (samples.size >= 100) {
                    samples.removeFirst()
                }
                samples.add(magnitude)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // No-op
    }
}
