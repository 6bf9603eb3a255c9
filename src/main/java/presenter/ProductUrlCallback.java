package presenter;

import android.text.TextUtils;

import com.calvetor.api.entity.Instruction;
import com.google.gson.Gson;

/**
 * Answer of ProductApi.getLatestManual: the page address of a product code
 * (Instruction.instruction_url), or null when the server has none.
 */
public abstract class ProductUrlCallback extends JsonResultCallback {

    public abstract void onUrl(String url);

    @Override
    public void onOk(String json) {
        String url = null;
        if (!TextUtils.isEmpty(json) && json.trim().startsWith("{")) {
            Instruction instruction = new Gson().fromJson(json, Instruction.class);
            url = instruction == null ? null : instruction.getInstruction_url();
        }
        onUrl(url);
    }
}
