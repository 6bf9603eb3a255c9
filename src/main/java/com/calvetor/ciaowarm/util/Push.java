/*
 * Chooses the vendor push service for the current device from DeviceUtils.getBrand(), compared
 * case-insensitively. Meizu, Xiaomi, vivo and OPPO family brands map straight to their service.
 * Huawei-family brands need HMS to report success. HONOR devices use Honor push when the Honor
 * client reports support, and try HMS otherwise. Every other case, including a failed HMS check,
 * returns UNKNOWN, and FCM is never chosen.
 */
package com.calvetor.ciaowarm.util;

import com.blankj.utilcode.util.Utils;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.api.HuaweiApiAvailability;

import utils.DeviceUtils;

public class Push {

    public enum Service {
        UNKNOWN,
        HUAWEI,
        XIAOMI,
        MEIZU,
        VIVO,
        OPPO,
        HONOR,
        FCM
    }

    public static Service detectService() {
        Service result = Service.UNKNOWN;

        // 华为
        if (DeviceUtils.getBrand().equalsIgnoreCase("HUAWEI") ||
                DeviceUtils.getBrand().equalsIgnoreCase("TDTech") ||
                DeviceUtils.getBrand().equalsIgnoreCase("Hinova")) {

            HuaweiApiAvailability hapi = HuaweiApiAvailability.getInstance();
            // isHuaweiMobileServicesAvailable returns 0 on success; any other code keeps UNKNOWN,
            // because later brand branches are not tried.
            if (hapi.isHuaweiMobileServicesAvailable(Utils.getApp()) == 0) {
                result = Service.HUAWEI;
            }
        }

        // 魅族
        else if (DeviceUtils.getBrand().equalsIgnoreCase("Meizu") ||
                DeviceUtils.getBrand().equalsIgnoreCase("Meilan")) {
            result = Service.MEIZU;
        }

        // 小米
        else if (DeviceUtils.getBrand().equalsIgnoreCase("xiaomi") ||
                DeviceUtils.getBrand().equalsIgnoreCase("Redmi")) {
            result = Service.XIAOMI;
        }

        // Vivo
        else if (DeviceUtils.getBrand().equalsIgnoreCase("vivo")) {
            result = Service.VIVO;
        }

        // OPPO
        else if (DeviceUtils.getBrand().equalsIgnoreCase("oppo") ||
                DeviceUtils.getBrand().equalsIgnoreCase("OnePlus") ||
                DeviceUtils.getBrand().equalsIgnoreCase("realme")) {
            // OnePlus and realme devices share the OPPO service.
            result = Service.OPPO;
        }

        // HONOR
        else if (DeviceUtils.getBrand().equalsIgnoreCase("HONOR")) {
            if (HonorPushClient.getInstance().checkSupportHonorPush(Utils.getApp())) {
                result = Service.HONOR;
            }
            // 如果不支持荣耀PUSH，则尝试华为HMS
            else {
                HuaweiApiAvailability hapi = HuaweiApiAvailability.getInstance();
                // This is the same HMS check as the Huawei branch, so a HONOR device with neither
                // service yields UNKNOWN.
                if (hapi.isHuaweiMobileServicesAvailable(Utils.getApp()) == 0) {
                    result = Service.HUAWEI;
                }
            }

        }

        return result;
    }
}
