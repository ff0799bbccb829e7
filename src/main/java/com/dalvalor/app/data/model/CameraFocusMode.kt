/*
 * Declares four camera focus modes; none carries data or behavior.
 */
package com.dalvalor.app.data.model

enum class CameraFocusMode {
    LIVE_SUBSOLAR,
    LOCKED_REGION,
    AUTO_ORBIT,
    DEVICE_LONGITUDE
}
