/*
 * Maps a flow to its enum ordinal, so reordering Flow changes the numbers.
 */
package model

import flow.FlowParser

object FlowResolver {
    /**
     * 0 for the V1 flow, 1 for V2, -1 for none.
     */
    @JvmStatic
    fun resolve(flow: FlowParser.Flow?): Int = flow?.ordinal ?: -1
}
