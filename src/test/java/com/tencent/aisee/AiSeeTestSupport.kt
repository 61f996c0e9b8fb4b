package com.tencent.aisee

import android.os.Looper
import com.tencent.aisee.global.GlobalConfig
import com.tencent.aisee.proguard.ApiClient
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Forgets AiSee's process-wide state, as a fresh process would. */
fun resetAiSee() {
    // Cleared so the next FeedbackAPI or AiSee call initialises again, as on a first launch.
    AiSee.initialized = false
    AiSee.instance = null
    GlobalConfig.instance = null
    ApiClient.instance = null
}

/** Runs the main looper (posted and delayed work) until the condition holds, for up to 10 s. */
fun waitFor(condition: () -> Boolean) {
    // At most 200 rounds of 50 ms looper time plus 50 ms real sleep, about 10 s; the sleep lets
    // background threads progress.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        Thread.sleep(50)
    }
    fail("condition not reached")
}
