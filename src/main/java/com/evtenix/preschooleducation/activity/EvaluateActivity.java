/*
 * Switches one fragment container between a store evaluation fragment and a teacher evaluation
 * fragment, driven by a radio group. Setup checks the count button, which fires the listener and
 * shows the first fragment. Each fragment is built on its first selection with an int "type"
 * argument (1 or 2) and added once. After that, switching only shows one fragment, hides the other
 * and asks the shown one to update its title.
 */
package com.evtenix.preschooleducation.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.StoreEvaluateFragment;
import com.evtenix.preschooleducation.fragment.TeacherEvaluateFragment;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

// 评价数量
public class EvaluateActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private AppCompatRadioButton countRadioButton;
	private StoreEvaluateFragment countFragment;
	private TeacherEvaluateFragment rateFragment;
	public HeadBar headBar; 

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		initHeadBar();
		initViews();
	}

	private void initHeadBar() {
		headBar = getHeadBar();
		headBar.setTitleText("评价数量");
		headBar.setShadowVisible(true);
	}

	private void initViews() {
		radioGroup = (RadioGroup) findViewById(R.id.evaluate_group);
		countRadioButton = (AppCompatRadioButton) findViewById(R.id.right_count_btn);
		AppCompatRadioButton rateRadioButton = (AppCompatRadioButton) findViewById(R.id.right_rate_btn);
		LinearLayout container = (LinearLayout) findViewById(R.id.fragment_container);
		radioGroup.setOnCheckedChangeListener(this);
		// The listener is set on the line above before this check, so checking the button runs
		// onCheckedChanged and the store fragment appears at startup; in the reverse order the
		// container would stay empty until the user tapped a button.
		countRadioButton.setChecked(true);
	}

	@Override
	protected boolean hasHeadBar() {
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.right_count_btn) {
			// Each fragment is created and added only once; later switches reuse the same
			// instance, so its state survives moving back and forth.
			if (countFragment == null) {
				countFragment = new StoreEvaluateFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type",1);
				countFragment.setArguments(bundle);
				addFragment(R.id.fragment_container, countFragment);
			}
			showFragment(countFragment);
			hideFragment(rateFragment);
			countFragment.updateTitle();
		} else if (checkedId == R.id.right_rate_btn) {
			// Hiding the count fragment before creating the rate fragment keeps only one fragment
			// visible in the shared container.
			hideFragment(countFragment);
			if (rateFragment == null) {
				rateFragment = new TeacherEvaluateFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type",2);
				rateFragment.setArguments(bundle);
				addFragment(R.id.fragment_container, rateFragment);
			}
			showFragment(rateFragment);
			rateFragment.updateTitle();
		}
	}
}
