/*
 * Shows a farewell letter built from the user's usage statistics before the account is closed.
 * onCreate asks the presenter for the statistics, and showLetterContent turns them into positioned
 * text cells for the Letter view. The confirm button sends the close request. After a successful
 * close, onAccountClosed clears the stored user and logs out, while the error callbacks hand their
 * codes to errorPost.
 */
package com.calvetor.ciaowarm.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.calvetor.ciaowarm.MainApplication;
import com.calvetor.ciaowarm.R;
import com.calvetor.ciaowarm.activity.MyAppCompatActivity;
import com.calvetor.ciaowarm.widget.Letter;
import com.calvetor.ciaowarm.widget.MyToolBar;
import com.calvetor.model.CloseUserUseStatistics;

import java.util.ArrayList;
import java.util.List;

import presenter.LetterPresenter;

import util.DateUtil;

public class LetterActivity extends MyAppCompatActivity {
    private LetterPresenter presenter;
    private Letter letterView;
    private Button confirmButton;

    @Override
    public void initToolbar() {
        myToolBar.setAllShow(true, false, false, true, false, false);
        myToolBar.setLeftIcon(R.drawable.icon_back);
        myToolBar.setMiddleText(getString(R.string.settings_account_letter_title));
        myToolBar.setOnItemChosenListener(new MyToolBar.OnItemChosenListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onMiddleClick() {

            }

            @Override
            public void onRightClick() {

            }
        });
    }

    public void showLetterContent(CloseUserUseStatistics result){
        String userName;
        // An empty or missing nickname falls back to a fixed default name.
        if (!TextUtils.isEmpty(MainApplication.getInstance().getUser().getNickname())) {
            userName = MainApplication.getInstance().getUser().getNickname();
        } else {
            userName = "暖宝用户";
        }
        // add_time is treated as milliseconds. It is divided by 1000 before DateUtil.format and
        // compared directly with System.currentTimeMillis().
        String year = DateUtil.format(result.getAdd_time()/1000,"yyyy");
        String month = DateUtil.format(result.getAdd_time()/1000,"MM");
        String day = DateUtil.format(result.getAdd_time()/1000,"dd");
        // Gives whole days, truncated. For example, 90,000,000 ms is 90000 s, which is 25 h, which
        // gives 1 day.
        String days = (System.currentTimeMillis()-result.getAdd_time())/1000/3600/24+"";
        String setRoomTemNum = result.getSet_room_temp_num()+"";
        String setWorkModeNum = result.getSet_work_mode_num()+"";
        String setSchNum = result.getSet_sch_data_num()+"";
        String energyNum =  result.getEnergy_report_num()+"";
        // Each Cell takes a flag, then a row index and a position within the row. The flag is true
        // only for the filled-in figures and the name. Cells with empty text leave blank rows, as
        // at rows 3, 8 and 11.
        List<Letter.Cell> contents = new ArrayList<>();
        contents.add(new Letter.Cell(false, 0, 0, "亲爱的"));
        contents.add(new Letter.Cell(true, 0, 1, userName));
        contents.add(new Letter.Cell(true, 1, 0, year));
        contents.add(new Letter.Cell(false, 1, 1, "年"));
        contents.add(new Letter.Cell(true, 1, 2, month));
        contents.add(new Letter.Cell(false, 1, 3, "月"));
        contents.add(new Letter.Cell(true, 1, 4, day));
        contents.add(new Letter.Cell(false, 1, 5, "日"));
        contents.add(new Letter.Cell(false, 2, 0, "您打开了暖宝家园，加入了暖宝大家庭"));
        contents.add(new Letter.Cell(false, 3, 0, ""));
        contents.add(new Letter.Cell(false, 4, 0,"时光荏苒，"));
        contents.add(new Letter.Cell(true, 4, 1, days));
        contents.add(new Letter.Cell(false, 4, 2, "天的朝夕相伴"));
        contents.add(new Letter.Cell(false, 5, 0,"您在这里设置了"));
        contents.add(new Letter.Cell(true, 5, 1, setRoomTemNum));
        contents.add(new Letter.Cell(false, 5, 2, "次房间温度"));
        contents.add(new Letter.Cell(false, 6, 0,"切换了"));
        contents.add(new Letter.Cell(true, 6, 1, setWorkModeNum));
        contents.add(new Letter.Cell(false, 6, 2, "次工作模式"));
        contents.add(new Letter.Cell(false, 7, 0,"编辑了"));
        contents.add(new Letter.Cell(true, 7, 1, setSchNum));
        contents.add(new Letter.Cell(false, 7, 2, "次日程"));
        contents.add(new Letter.Cell(false, 8, 0, ""));
        contents.add(new Letter.Cell(true, 9, 0, energyNum));
        contents.add(new Letter.Cell(false, 9, 1, "份能耗统计报告记录了暖宝陪您的每一天"));
        contents.add(new Letter.Cell(false, 10, 0, "更见证了您对我们的认可与喜爱"));
        contents.add(new Letter.Cell(false, 11, 0, ""));
        contents.add(new Letter.Cell(false, 12, 0, "过去很美，未来很长"));
        contents.add(new Letter.Cell(false, 13, 0, "愿短暂的离别是为了将来更好的相聚！"));
        contents.add(new Letter.Cell(false, 14, 0, "暖宝家园客户端 敬上"));
        // Drawn once the letter has its size (the figures can arrive before the first layout).
        letterView.post(() -> letterView.setContents(contents));
    }

    @Override
    public int mainLayoutId() {
        return R.layout.activity_letter;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LetterPresenter(this);
        confirmButton = (Button)findViewById(R.id.btConfirmClose);
        letterView = (Letter)findViewById(R.id.letter);
        presenter.loadStatistics(MainApplication.getInstance().getUser().getId());
        // Each tap sends a new close request. The reply comes back through onAccountClosed or
        // onCloseError.
        confirmButton.setOnClickListener(v->{
            presenter.requestClose(MainApplication.getInstance().getUser().getId());
        });
    }

    public void onErrorResult(int errorCode, boolean isClient){
        errorPost(errorCode, isClient);
    }

    public void onAccountClosed(){
        // The stored user is cleared before logout runs.
        MainApplication.getInstance().setUser(null);
        logout();
    }

    public void onCloseError(int errorCode, boolean isClient){
        errorPost(errorCode, isClient);
    }
}
