package com.calvetor.api.biz;

import com.calvetor.api.ConstParameter;
import com.calvetor.api.okhttp.CallBackUtil;
import com.calvetor.api.okhttp.OKHttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static request builders for user and account endpoints. Results arrive only through the
 * CallBackUtil.
 */
public class UserApi {
    private final static String baseUrl = ConstParameter.BASE_URL + "android/v1/user/";
    /** WeChat's sign-in service; the system property "ciaowarm.wechatUrl" points it elsewhere. */
    private final static String wechatUrl = System.getProperty("ciaowarm.wechatUrl", "https://api.weixin.qq.com/");

    /**
     * 校验验证码
     * @param util
     */
    public static void checkAuthCode(int userID,String phone, String code, CallBackUtil util) {
        // Query values are inserted as given, so the caller must pass text that is already
        // URL-safe. Only wechatLogin encodes a value.
        String url = baseUrl + "verificationCode/check" + "?user_id=" + userID + "&phone_num=" + phone + "&verification_code=" + code;
        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 校验分享后的手机账号
     * @param userID
     * @param phoneNum
     * @param util
     */
    public static void checkPhoneAccount(int userID, String phoneNum, CallBackUtil util) {
        // A GET on this path checks the account. A PUT on the same path (wechatBindPhone) performs
        // the binding.
        String url = baseUrl + "weChatBindPhone" + "?user_id=" + userID + "&phone_num=" + phoneNum;
        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 校验分享后的微信账号
     * @param userID
     * @param openId
     * @param util
     */
    public static void checkWechatAccount(int userID, String openId, CallBackUtil util) {
        // A GET here checks the account. A PUT on the same path (phoneBindWechat) performs the
        // binding.
        String url = baseUrl + "phoneBindWeChat" + "?user_id=" + userID + "&wx_open_id=" + openId;
        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 注销
     * @param userID
     * @param util
     */
    public static void deleteAccount(int userID,  CallBackUtil util) {
        String url = baseUrl + "cancel";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        // This is the only call in this class that uses HTTP DELETE.
        OKHttpUtil.okHttpDelete(url,m, util);
    }

    /**
     * 获取验证码
     * @param phone
     * @param ticket
     * @param randstr
     * @param areaCode
     * @param util
     */
    public static void getAuthCode(String phone, String ticket, String randstr, String areaCode, CallBackUtil util) {
        // source and project_id are fixed values sent with every request.
        String url = baseUrl + "login/verificationCodeByGraph?source=1" + "&phone_num=" + phone + "&area_code=" + areaCode + "&project_id=" + "26";
        // The captcha pair is added only when both values are non-null; if either is missing,
        // neither is sent. The parameter names Ticket and Randstr are capitalised.
        if ((ticket != null) && (randstr != null))
            url = url + "&Ticket=" + ticket + "&Randstr=" + randstr;

        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 获取头像
     * @param userID
     * @param portrait_id
     * @param util
     */
    public static void getPortrait(int userID, int portrait_id, CallBackUtil util) {
        String url = baseUrl + "portrait" + "?user_id=" + userID + "&portrait_id=" + portrait_id;
        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 获取使用统计
     * @param userID
     * @param project_id  项目id
     * @param util
     */
    public static void getUseStatistics(int userID, int project_id, CallBackUtil util) {
        String url = baseUrl + "use/statistics" + "?user_id=" + userID + "&project_id=" + project_id;
        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 获取用户信息
     * @param userID
     * @param util
     */
    public static void getUserInfo(int userID,  CallBackUtil util) {
        String url = baseUrl + "info" + "?user_id=" + userID;
        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 微信：获取Access Token
     *
     * @param appId 微信交互时签名用的app信息
     * @param appSecret
     * @param code 微信回调码，用于下一步换取 Access Token
     * @param callbackUtil
     */
    public static void getWechatAccessToken(String appId, String appSecret, String code, CallBackUtil callbackUtil) {
        // This goes straight to the WeChat OAuth endpoint instead of BASE_URL, and grant_type is
        // always authorization_code.
        String url = wechatUrl + "sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
        OKHttpUtil.okHttpGet(url,callbackUtil);
    }

    /**
     * 获取微信个人头像
     * @param url
     * @param util
     */
    public static void getWechatPortrait(String url,  CallBackUtil util) {
        // The url is requested as given, with no base prefix added.
        OKHttpUtil.okHttpGet(url,util);
    }

    /**
     * 微信：获取微信用户信息
     *
     * @param OpenId   用户 openid
     * @param AccessToken
     * @param callbackUtil
     */
    public static void getWechatUserInfo(String OpenId, String AccessToken, CallBackUtil callbackUtil) {
        String url = wechatUrl + "sns/userinfo" + "?openid=" + OpenId + "&access_token=" + AccessToken;
        OKHttpUtil.okHttpGet(url,callbackUtil);
    }

    /**
     * 将微信账号与已有手机账号关联/手机管理
     * @param userID
     * @param openId 微信用户openId(全球唯一)
     * @param unionId 微信用户unionId（同一开发平台下唯一）
     * @param nickname    昵称
     * @param sex 1为男，2为女
     * @param util
     */
    public static void phoneBindWechat(int userID, String openId, String unionId, String nickname, int sex, CallBackUtil util) {
        String url = baseUrl + "phoneBindWeChat";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("wx_open_id",openId);
        m.put("wx_union_id",unionId);
        m.put("nickname",nickname);
        // sex is sent as its number, 1 or 2 per the parameter doc.
        m.put("sex",sex+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 验证码登录
     * @param phone
     * @param verificationCode
     * @param ticket
     * @param randstr
     * @param util
     */
    public static void phoneLogin(String phone, String verificationCode, String ticket, String randstr, CallBackUtil util) {
        String url = baseUrl + "login/" + "graph?source=1&" + "phone_num=" + phone + "&verification_code=" + verificationCode;
        if ((ticket != null) && (randstr != null)) {
            url = url + "&Ticket=" + ticket + "&Randstr=" + randstr;
        }

        OKHttpUtil.okHttpGet(url, util);
    }

    /**
     * 设置昵称
     * @param userID
     * @param nickname
     * @param util
     */
    public static void setNickname(int userID, String nickname, CallBackUtil util) {
        String url = baseUrl + "nickname";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("nickname",nickname);
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 设置新手机号
     * @param userID
     * @param newPhoneNum
     * @param verificationCode
     * @param util
     */
    public static void setPhoneNum(int userID, String newPhoneNum, String verificationCode, CallBackUtil util) {
        String url = baseUrl + "phoneNum";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("new_phone_num",newPhoneNum);
        m.put("verification_code",verificationCode);
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 设置头像
     * @param userID
     * @param portraitData
     * @param portraitName
     * @param util
     */
    public static void setPortrait(int userID, String portraitData, String portraitName, CallBackUtil util) {
        String url = baseUrl + "portrait";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("portrait_data",portraitData);
        m.put("portrait_name",portraitName);
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 设置排序id列表
     * @param userID
     * @param gatewayIDList
     * @param util
     */
    public static void setTop(int userID, List<Integer> gatewayIDList, CallBackUtil util) {
        String url = baseUrl + "topping/config";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        int index = 0;
        // Indexes start at 0 and follow list order, so [7, 3] sends gateway_id_list[0]=7 and
        // gateway_id_list[1]=3. An empty list sends only user_id, and a null list throws
        // NullPointerException.
        for(Integer id : gatewayIDList) {
            m.put("gateway_id_list[" + index + "]",  id+"");
            index++;
        }
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 取消微信账号与手机的绑定/微信管理
     * @param userID
     * @param util
     */
    public static void unbindWechat(int userID,  CallBackUtil util) {
        String url = baseUrl + "unbindingWeChat";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 将手机账号与已有微信账号关联/微信管理
     * @param userID
     * @param phone
     * @param verificationCode
     * @param util
     */
    public static void wechatBindPhone(int userID, String phone, String verificationCode, CallBackUtil util) {
        String url = baseUrl + "weChatBindPhone";
        Map<String,String> m = new HashMap<>();
        m.put("user_id",userID+"");
        m.put("phone_num",phone);
        m.put("verification_code",verificationCode);
        OKHttpUtil.okHttpPut(url,m, util);
    }

    /**
     * 微信登录
     * @param openId 微信用户openId(全球唯一)
     * @param nickname    昵称
     * @param sex 1为男，2为女
     * @param unionId 微信用户unionId（同一开发平台下唯一）
     * @param util
     */
    public static void wechatLogin(String openId, String nickname, int sex, String unionId, CallBackUtil util) {

        //昵称可能有的会有emoji等特殊字符,编码一下
        String nicknameEncode = "";
        try {
            // Spaces become "+" and emoji become percent-escaped UTF-8 bytes. A null nickname
            // throws NullPointerException here, and that exception is not caught.
            nicknameEncode = URLEncoder.encode(nickname, "UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Only the nickname is encoded; openId and unionId are inserted as given.
        String url = baseUrl + "weChatLogin?wx_open_id=" + openId + "&nickname=" + nicknameEncode + "&sex=" + sex + "&wx_union_id=" + unionId;
        OKHttpUtil.okHttpGet(url, util);

    }


}
