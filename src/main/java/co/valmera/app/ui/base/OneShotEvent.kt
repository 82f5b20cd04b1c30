package co.valmera.app.ui.base

/**
 * A LiveData value to act on once: shouldHandle is true only the first time it is asked.
 */
class OneShotEvent<T>(private val content: T) {

    private var handled = false

    fun shouldHandle(): Boolean {
        if (handled) return false
        handled = true
        return true
    }

    fun getContent(): T = content
}
