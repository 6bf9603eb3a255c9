/*
 * Shows the activity_question layout through the shared base activity and gives its toolbar no
 * setup.
 */
package com.calvetor.ciaowarm.activity.settings;

import com.calvetor.ciaowarm.activity.MyAppCompatActivity;

public class QuestionDetailActivity extends MyAppCompatActivity {
    @Override
    public int mainLayoutId() {
        return com.calvetor.ciaowarm.R.layout.activity_question;
    }

    @Override
    public void initToolbar() {

    }
}
