package b2b

import common.PayPageContext

/**
 * The V1 pay API's answer.
 */
class JsonResponse : PayPageContext()
