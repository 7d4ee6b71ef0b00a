/*
 * Parses a flow name. Matching is exact and case-sensitive, so v1 gives null.
 */
package flow

object FlowParser {
    enum class Flow {
        V1,
        V2,
    }

    /**
     * The flow named by the intent's KEY_B2B_PG_FLOW, or null for an unknown name.
     */
    @JvmStatic
    fun parse(flow: String): Flow? = Flow.values().firstOrNull { it.name == flow }
}
