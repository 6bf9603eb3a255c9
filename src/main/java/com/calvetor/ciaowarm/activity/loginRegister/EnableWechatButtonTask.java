/*
 * Runnable posted with a delay by LoginActivity that makes the WeChat login icon tappable again.
 */
package com.calvetor.ciaowarm.activity.loginRegister;

/**
 * 控制微信按钮可再次点击线程类
 */
class EnableWechatButtonTask implements Runnable {
    final LoginActivity loginActivity;

    EnableWechatButtonTask(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void run() {
        loginActivity.wechatImage.setClickable(true);
    }
}
