/*
 * Checks that PageLoadCoroutine, launched as a suspend block, issues one load through PageService
 * and then completes or fails along with it. The fake service records each command and keeps its
 * continuation in pending, so the tests yield before they resume it.
 */
package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import m.PageRequest
import v.PageCommand
import v0.PageService

class PageLoadCoroutineTest {
    private val request = PageRequest()
    private val commands = mutableListOf<PageCommand>()
    private lateinit var pending: Continuation<Unit>
    private val service = object : PageService {
        override fun load(command: PageCommand, continuation: Continuation<Unit>): Any? {
            commands += command
            pending = continuation
            // Returning COROUTINE_SUSPENDED leaves the caller waiting until the test resumes
            // pending.
            return COROUTINE_SUSPENDED
        }
    }

    /**
     * The final Continuation argument ignores whatever it is resumed with.
     */
    private fun CoroutineScope.start() =
        launch(block = PageLoadCoroutine(service, request, Continuation(coroutineContext) {}) as suspend CoroutineScope.() -> Unit)

    @Test(timeout = 10_000)
    fun loadsThePage() = runBlocking {
        val job = start()
        // Lets the launched coroutine run as far as its load call, which sets pending.
        yield()
        pending.resume(Unit)
        assertEquals(1, commands.size)
        assertEquals(4, commands[0].type)
        assertSame(request, commands[0].request)
        assertTrue(job.isCompleted)
    }

    @Test(timeout = 10_000)
    fun failsOrStopsWithTheLoad() {
        // The coroutine is cancelled before it first runs, so it never calls load.
        runBlocking { start().cancel() }
        assertTrue(commands.isEmpty())
        val failure = assertFailsWith<IllegalStateException> {
            runBlocking {
                start()
                yield()
                // Expects this failure to escape runBlocking with its message unchanged.
                pending.resumeWith(Result.failure(IllegalStateException("load failed")))
            }
        }
        assertEquals("load failed", failure.message)
    }
}
