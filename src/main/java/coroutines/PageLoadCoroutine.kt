/*
 * Runs one page load as a suspend lambda: invoke starts a fresh instance from create, and
 * invokeSuspend passes itself to service.load as the continuation, so a suspended load resumes
 * here with label 1.
 */
@file:Suppress("INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope
import m.PageRequest
import v.PageCommand
import v0.PageService

@Suppress("unused", "UNCHECKED_CAST")
class PageLoadCoroutine(
    private val service: PageService,
    private val request: PageRequest,
    completion: Continuation<Unit>
) : SuspendLambda(2, completion as Continuation<Any?>), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    // Current resume point of the state machine
    var label = 0

    /**
     * Builds a new instance on the same service and request so each invoke starts at label 0; the
     * scope value is not kept.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PageLoadCoroutine(service, request, completion as Continuation<Unit>)

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        (create(scope, completion) as PageLoadCoroutine).invokeSuspend(Result.success(Unit))

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                result.throwOnFailure()

                val command = PageCommand(4, request)

                // Set before calling load so a resume after suspension enters branch 1 instead of
                // loading twice.
                label = 1

                // Call suspend function
                if (service.load(command, this) === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }

            1 -> result.throwOnFailure()

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached whether load returned directly or resumed later; its result is discarded.
        return Unit
    }
}
