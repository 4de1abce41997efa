// Stand-in for the esafirm image picker's camera-only setting: ImagePickerLauncher.launch with it
// opens the system camera alone.
package com.esafirm.imagepicker.features.cameraonly

import com.esafirm.imagepicker.features.BaseConfig

class CameraOnlyConfig : BaseConfig()
