package model

import common.PayPageContext

/**
 * A transaction result, such as the pay page's result or one made by ObjectFactory.createResponse.
 */
class ResponseMap : PayPageContext()
