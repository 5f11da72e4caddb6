/*
 * Lets the user pick one entry from the static floors list, narrowing it by substring as they
 * type, then stores the pick in InputOwnActivity's static floor or unit field and finishes. The
 * "flag" intent extra decides both the title wording and which field is written. The starting code
 * must fill floors before launching. searchFloors is the filtered copy that the adapter and the
 * item click handler both index, so rows and positions stay aligned.
 */
package com.beltarex.wyb.ui.property;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvanor.wyb.R;
import com.beltarex.wyb.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchFloorActivity extends BaseActivity implements
		OnClickListener {

	private Button mBtnBack;
	private EditText mEtName;
	private ListView mLv;
	/**
	 * Filtered view of floors. The adapter and the click handler read positions from it, so it
	 * must be rebuilt before a new adapter is set.
	 */
	private List<String> searchFloors = new ArrayList<String>();
	// flag 0为栋号 其他为单元号
	private String flag;
	/**
	 * Set statically by whoever starts this screen. If it is null the list stays empty and typing
	 * only clears searchFloors.
	 */
	public static List<String> floors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_floor);
		findView();
		// findView reads flag from the intent, so it has to run before this comparison. "0"
		// selects the building-number wording; any other value selects the unit-number wording.
		if (flag.equals("0")) {
			((TextView) findViewById(R.id.tv_title)).setText("选择栋号");
			mEtName.setHint("栋号名字");
		} else {
			((TextView) findViewById(R.id.tv_title)).setText("选择单元号");
			mEtName.setHint("单元号名字");
		}
	}

	private void findView() {
		flag = getIntent().getStringExtra("flag");
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mEtName = (EditText) findViewById(R.id.et_search_name);
		mLv = (ListView) findViewById(R.id.lv_list_view);

		// Copies floors rather than sharing it, so filtering can clear searchFloors without
		// emptying the shared list.
		if (floors != null && floors.size() > 0) {
			for (String s : floors) {
				searchFloors.add(s);
			}
		}

		mBtnBack.setOnClickListener(this);
		mLv.setAdapter(new CommAdapter());
		mEtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = mEtName.getText().toString();
				searchFloors.clear();
				if (floors == null) {
					return;
				}

				// An empty keyword restores the full list. Otherwise a case-sensitive substring
				// match is used: with entries "A2" and "B12", keyword "2" keeps both and "B" keeps
				// only "B12".
				if (keyword == null || "".equals(keyword)) {
					for (String s1 : floors) {
						searchFloors.add(s1);
					}
				} else {
					for (String s1 : floors) {
						if (s1.contains(keyword)) {
							searchFloors.add(s1);
						}
					}
				}
				// Setting a fresh adapter makes the ListView redraw from the rebuilt searchFloors.
				mLv.setAdapter(new CommAdapter());
			}
		});

		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes the filtered searchFloors, not floors, so the value is the row
				// the user actually saw.
				String s = searchFloors.get(position);
				// The choice goes back through InputOwnActivity's static fields instead of an
				// activity result, and finish() returns there.
				if (flag.equals("0")) {
					InputOwnActivity.floor = s;
				} else {
					InputOwnActivity.unit = s;
				}
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private class CommAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchFloors.size();
		}

		@Override
		public Object getItem(int position) {
			return searchFloors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so inflation happens only when no view is offered for reuse; the
			// text is reset on every call.
			if (convertView == null) {
				convertView = View.inflate(SearchFloorActivity.this,
						R.layout.item_list_comm_or_floor, null);
			}
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			mTvName.setText(searchFloors.get(position));
			return convertView;
		}
	}
}
