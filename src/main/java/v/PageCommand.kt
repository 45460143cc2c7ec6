/*
 * Pairs an integer command type with the page request it applies to.
 */
package v

import m.PageRequest

class PageCommand(val type: Int, val request: PageRequest)
