/*
 * Declares a load call that takes its continuation explicitly and may return any value.
 */
package v0

import kotlin.coroutines.Continuation
import v.PageCommand

interface PageService {
    fun load(command: PageCommand, continuation: Continuation<Unit>): Any?
}
