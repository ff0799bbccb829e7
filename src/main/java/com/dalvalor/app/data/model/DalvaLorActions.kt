/*
 * Holds one shared action string constant inside a singleton object.
 */
package com.dalvalor.app.data.model

object DalvaLorActions {
    const val ACTION_DATA_UPDATED = "com.dalvalor.app.ACTION_DATA_UPDATED"
}
