/*
 * Lets subclasses get a Bitmap from either the system content picker or a camera photo saved as
 * temp.jpg in the app's external pictures folder, with an optional CropImage crop step before the
 * bitmap is handed back. The four activity-result launchers are registered as fields, so they
 * exist before the activity starts, and each one routes its result to a private handler.
 * cropEnabled, changed through setCropEnabled, decides whether album and camera results go to
 * startCrop or straight to onBitmapReady. Subclasses implement setProgressState, which receives 1
 * when a crop starts and 2 just before each bitmap is delivered, and onBitmapReady, which receives
 * that bitmap or null.
 */
package com.calvetor.ciaowarm.activity.settings

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.calvetor.ciaowarm.R
import com.calvetor.ciaowarm.activity.MyAppCompatActivity
import com.calvetor.ciaowarm.util.CropImage

import java.io.File

import utils.AvatarFileUtils
import photo.CropOptions

abstract class NewCameraRequestActivity : MyAppCompatActivity() {
    /**
     * Defaults to true, so album and camera results are both cropped unless a caller turns this
     * off.
     */
    private var cropEnabled: Boolean = true

    /**
     * When CAMERA is granted, the photo flow restarts through takePhoto; otherwise the settings
     * dialog is shown.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        this.handlePermissionResult(it)
    }
    private val cropLauncher =
        registerForActivityResult(CropImage(), ActivityResultCallback { onCropResult(it) })
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) {
        this.onTakePictureResult(it)
    }
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent(), ActivityResultCallback { onPickImageResult(it) })

   
    /**
     * Reports state 1, then asks CropImage to write into the fixed cropPhoto.jpg location, which
     * onCropResult reads back when the result carries no other image.
     */
    private fun startCrop(uri: Uri) {
        setProgressState(1)
        val output = getCropOutputUri()
        val cropOptions = CropOptions(uri, output, 1, 1, 300, 300)
        cropLauncher.launch(cropOptions)
    }

    private fun getCropOutputUri(): Uri {
        return Uri.fromFile(File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cropPhoto.jpg"))
    }

    private fun handlePermissionResult(granted: Boolean) {
        if (granted) {
            takePhoto()
        } else {
            // After a denial the permission can only be changed in system settings, so the
            // positive button opens this app's details page and the negative button only closes
            // the dialog.
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.permission_require_manual_open))
                .setPositiveButton(
                    getString(R.string.settings_go_to_set),
                    DialogInterface.OnClickListener { di: DialogInterface?, i: Int -> this.onGoToSettingsClick(di, i) })
                .setNegativeButton(
                    getString(android.R.string.cancel),
                    DialogInterface.OnClickListener { di: DialogInterface?, i: Int -> this.onCancelClick(di, i) })
                .create().show()
        }
    }

    private fun onGoToSettingsClick(di: DialogInterface?, i: Int) {
        val mIntent = Intent()
        mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
        mIntent.setData(Uri.fromParts("package", getPackageName(), null))
        startActivity(mIntent)
    }

    private fun onCancelClick(di: DialogInterface?, i: Int) {
    }

    /**
     * The bitmap comes from the first source present: the data Uri, else the Parcelable "data"
     * extra, else the cropPhoto.jpg file. An extras bundle without "data" yields a null bitmap
     * instead of falling back to the file. A null result delivers nothing and leaves the progress
     * state at 1.
     */
    private fun onCropResult(result: Intent?) {
        if (result != null) {
            val extras = result.getExtras()
            var uri = result.getData()
            var bitmap: Bitmap?
            if (uri != null) {
                bitmap = AvatarFileUtils.getBitmapFromUri(this, uri)
            } else if (extras != null) {
                bitmap = extras.getParcelable<Bitmap?>("data")
            }else {
                uri = getCropOutputUri()
                // If no stream can be opened the bitmap is null; use closes the stream after
                // decoding.
                bitmap = getContentResolver().openInputStream(uri!!)?.use {
                    BitmapFactory.decodeStream(it)
                }
            }
            setProgressState(2)
            onBitmapReady(bitmap)
        }
    }

    private fun onPickImageResult(result: Uri?) {
        if (result != null) {
            if (cropEnabled) {
                startCrop(result)
            }else {
                val bitmap = AvatarFileUtils.getBitmapFromUri(this, result)
                setProgressState(2)
                onBitmapReady(bitmap)
            }
        }
    }

    /**
     * Reached only after takePhoto launched the camera with temp.jpg as output, so the same path
     * is rebuilt here. False, as after a cancelled capture, does nothing.
     */
    private fun onTakePictureResult(result: Boolean) {
        if (result) {
            val f = File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/temp.jpg")
            var bitmap: Bitmap?
            if (cropEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val u = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        f
                    )
                    startCrop(u)
                } else {
                    startCrop(Uri.fromFile(f))
                }
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val u = FileProvider.getUriForFile(
                        this,
                        getApplicationContext().getPackageName() + ".provider",
                        f
                    )
                    bitmap = AvatarFileUtils.getBitmapFromUri(this, u)
                } else {
                    bitmap = AvatarFileUtils.getBitmapFromUri(this, Uri.fromFile(f))
                }
                setProgressState(2)
                onBitmapReady(bitmap)
            }
        }
    }

    abstract fun setProgressState(state: Int)

    abstract fun onBitmapReady(bitmap: Bitmap?)
    fun openAlbum() {
        pickImageLauncher.launch("image/*")
    }

    /**
     * Returns false and requests CAMERA when it is missing, and handlePermissionResult calls this
     * again once it is granted. Otherwise the camera writes over any earlier temp.jpg and the
     * method returns true.
     */
    open fun takePhoto(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
            return false
        }else {
            val f = File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg")
            var u: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                u = FileProvider.getUriForFile(
                    this,
                    getApplicationContext().getPackageName() + ".provider",
                    f
                )
            } else {
                u = Uri.fromFile(f)
            }
            takePictureLauncher.launch(u)
            return true
        }

        //启动相机程序
    }

    /**
     * Read only when a result arrives, so set it before calling openAlbum or takePhoto.
     */
    fun setCropEnabled(cropEnabled1: Boolean) {
        cropEnabled = cropEnabled1
    }

    companion object
}
