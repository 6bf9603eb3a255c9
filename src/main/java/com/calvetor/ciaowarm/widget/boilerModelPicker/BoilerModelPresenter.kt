/*
 * Fetches the boiler brand list, and the model list of one brand, through BoilerApi and turns each
 * answer into BoilerModelAdapter items for BoilerModelPicker. The request callbacks map onto the
 * picker's load-error and list-loaded methods, and a parsed list can be empty.
 */
package com.calvetor.ciaowarm.widget.boilerModelPicker

import com.calvetor.api.biz.BoilerApi
import com.calvetor.api.okhttp.CallBackUtil
import com.calvetor.ciaowarm.R
import com.calvetor.model.TriPartBoilerBrand
import com.calvetor.model.TriPartBoilerModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call

/**
 * Loads the boiler brands and the models of one brand for BoilerModelPicker.
 */
class BoilerModelPresenter(private val picker: BoilerModelPicker) {

    fun loadBrands(userId: Int) {
        BoilerApi.getTriPartBrands(userId, object : CallBackUtil.CallBackJson() {
            // A request that fails before any answer passes NETWORK_ERROR with true; a failure
            // code from the server is passed on as it came, with false.
            override fun onFailure(call: Call?, e: Exception?) = picker.onBrandLoadError(NETWORK_ERROR, true)

            override fun onContentFailed(code: Int, msg: String?) = picker.onBrandLoadError(code, false)

            override fun onContentSuccess(response: String?) {
                val brands: List<TriPartBoilerBrand> = parse(response, object : TypeToken<List<TriPartBoilerBrand>>() {})
                // Names follow the app's language resource: any language other than zh takes the
                // English name when the brand has one, else the Chinese name.
                val english = picker.context.getString(R.string.app_language) != "zh"
                picker.onBrandListLoaded(brands.map {
                    BoilerModelAdapter.BoilerItem().apply {
                        id = it.tripartite_boiler_brand_id
                        name = if (english && it.en_name != null) it.en_name else it.zh_name
                    }
                })
            }
        })
    }

    fun loadModels(userId: Int, brandId: Int) {
        BoilerApi.getTriPartModels(userId, brandId, object : CallBackUtil.CallBackJson() {
            override fun onFailure(call: Call?, e: Exception?) = picker.onModelLoadError(NETWORK_ERROR, true)

            override fun onContentFailed(code: Int, msg: String?) = picker.onModelLoadError(code, false)

            override fun onContentSuccess(response: String?) {
                val models: List<TriPartBoilerModel> = parse(response, object : TypeToken<List<TriPartBoilerModel>>() {})
                picker.onModelListLoaded(models.map {
                    BoilerModelAdapter.BoilerItem().apply {
                        id = it.tripartite_boiler_model_id
                        name = it.toString()
                    }
                })
            }
        })
    }

    /**
     * A null body makes fromJson return null, and unreadable JSON throws a RuntimeException; both
     * give an empty list, so the picker sees no items rather than an error.
     */
    private fun <T> parse(json: String?, type: TypeToken<List<T>>): List<T> =
        try {
            Gson().fromJson<List<T>>(json, type.type) ?: emptyList()
        } catch (e: RuntimeException) {
            emptyList()
        }

    companion object {
        private const val NETWORK_ERROR = 4
    }
}
