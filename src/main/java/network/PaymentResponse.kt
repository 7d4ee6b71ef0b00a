package network

import common.PayPageContext

/**
 * The V2 pay API's answer.
 */
class PaymentResponse : PayPageContext()
