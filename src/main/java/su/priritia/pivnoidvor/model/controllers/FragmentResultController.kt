/*
 * Stores results keyed by a Fragments value and records source fragments in a queue. popResult
 * hands a result out once by removing it and emptying the queue. clearAll drops both.
 */
package su.priritia.pivnoidvor.model.controllers

import su.priritia.pivnoidvor.fragments.base.Fragments

class FragmentResultController {
    private var queue = arrayListOf<Fragments>()
    private var result = hashMapOf<Fragments, Any>()
    private var toFrom = hashMapOf<Fragments, Fragments>()

    fun put(from: Fragments, to : Fragments) {
        queue.add(from)
        toFrom[to] = from
    }

    /**
     * A second result for the same key replaces the first.
     */
    fun putResult(from: Fragments, res: Any) {
        result[from] = res
    }

    fun haveResult(state: Fragments) = result.containsKey(state)

    /**
     * Unlike popResult, this leaves the result stored, and it returns null when none exists.
     */
    fun getResult(state: Fragments) = result[state]

    fun popResult(s: Fragments): Any? {
        clearQueue()
        return result.remove(s)
    }


    fun clearAll() {
        clearQueue()
        clearResults()
    }

    private fun clearQueue() {
        queue.clear()
    }

    private fun clearResults() {
        result.clear()
    }
}
