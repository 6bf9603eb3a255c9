package com.calvetor.ciaowarm.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import photo.CropOptions

/**
 * Hands a picture to the system crop screen ("com.android.camera.action.CROP") with the aspect
 * ratio and output size of the options; the cropped picture is written to options.output. The
 * result is the returned Intent (its data Uri or "data" Bitmap, if the crop screen gives one), or
 * null when the crop was cancelled.
 */
class CropImage : ActivityResultContract<CropOptions, Intent?>() {

    override fun createIntent(context: Context, input: CropOptions): Intent {
        return Intent("com.android.camera.action.CROP").apply {
            setDataAndType(input.uri, "image/*")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            putExtra("crop", "true")
            putExtra("aspectX", input.aspectX)
            putExtra("aspectY", input.aspectY)
            putExtra("outputX", input.outputX)
            putExtra("outputY", input.outputY)
            putExtra("scale", true)
            putExtra("return-data", false)
            putExtra(android.provider.MediaStore.EXTRA_OUTPUT, input.output)
            putExtra("outputFormat", android.graphics.Bitmap.CompressFormat.JPEG.toString())
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
        if (resultCode != Activity.RESULT_OK) {
            return null
        }
        // Some crop screens return no Intent: an empty one makes the caller read the output file.
        return intent ?: Intent()
    }
}
