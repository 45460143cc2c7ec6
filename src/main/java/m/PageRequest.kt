/*
 * An empty request type; the test checks its instance by identity only.
 */
package m

class PageRequest
