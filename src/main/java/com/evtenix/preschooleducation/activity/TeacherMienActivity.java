/*
 * Teacher showcase screen with two tabs, each backed by a TeacherListFragment in the same
 * container. A tab's fragment is created on its first selection with a type argument, 1 for the
 * first tab and 0 for the second. That fragment is then shown and the other is hidden. The add
 * button launches the first step of adding a teacher with request code 100, and a RESULT_OK return
 * reloads every fragment that exists.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.TeacherListFragment;

public class TeacherMienActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private       TeacherListFragment firstTabFragment;
    private       TeacherListFragment secondTabFragment;
    private       AppCompatRadioButton firstTab;
    private LinearLayout addTeacherButton;

    private void initTitleBar() {
        getHeadBar().setTitleText("名师风采");
        getHeadBar().setLeftVisible(true);
    }

    private void initViews() {
        tabGroup = findViewById(R.id.tabs_teacher_scene);
        firstTab = findViewById(R.id.radio_btn_first_scene);
        AppCompatRadioButton secondTab = findViewById(R.id.radio_btn_second_scene);
        LinearLayout container = findViewById(R.id.framelayout_container);
        addTeacherButton = findViewById(R.id.ll_add_teacher);
        // The listener must be set before the first tab is checked, because that check fires
        // onCheckedChanged and creates the first fragment.
        tabGroup.setOnCheckedChangeListener(this);
        firstTab.setChecked(true);
        addTeacherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeacherMienActivity.this, AddTeacherFirstStepActivity.class);
                startActivityForResultSafely(intent, 100);

            }
        });
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both RESULT_OK and request code 100 must match before the lists reload.
        if (resultCode == RESULT_OK &&
                requestCode == 100) {

            refreshFragments();
        }

    }

    /**
     * Each fragment is added to the container only once and afterwards toggled with show and hide,
     * rather than being added again on every switch.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_btn_first_scene) {
            if (firstTabFragment == null) {
                firstTabFragment = new TeacherListFragment();
                Bundle b = new Bundle();
                b.putInt("type", 1);
                firstTabFragment.setArguments(b);
                addFragment(R.id.framelayout_container, firstTabFragment);
            }
            showFragment(firstTabFragment);
            hideFragment(secondTabFragment);
        } else if (checkedId == R.id.radio_btn_second_scene) {

            hideFragment(firstTabFragment);
            if (secondTabFragment == null) {
                secondTabFragment = new TeacherListFragment();
                Bundle b = new Bundle();
                b.putInt("type", 0);
                secondTabFragment.setArguments(b);
                addFragment(R.id.framelayout_container, secondTabFragment);
            }
            showFragment(secondTabFragment);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_mine);
        initTitleBar();
        initViews();
    }

    /**
     * Reloads each fragment that exists and passes its own type (1 for the first tab, 0 for the
     * second) as the second argument; a tab never opened has no fragment and is skipped.
     */
    public void refreshFragments() {
        if (firstTabFragment != null)
            firstTabFragment.loadTeachers(1, 1);
        if (secondTabFragment != null)
            secondTabFragment.loadTeachers(1, 0);
    }


}
