package com.calvetor.ciaowarm.activity.settings;

import com.calvetor.ciaowarm.activity.MyAppCompatActivity;

public class QuestionListActivity extends MyAppCompatActivity {
    @Override
    public int mainLayoutId() {
        return 0;
    }

    @Override
    public void initToolbar() {

    }
}
