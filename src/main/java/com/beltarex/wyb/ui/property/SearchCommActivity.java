/*
 * Lets the user pick one Comm from the public static comms list, which must be assigned before
 * onCreate because findView copies it into searchComms. Each text change rebuilds searchComms by
 * substring match on the name and sets a fresh adapter. Tapping a row stores that Comm in
 * InputOwnActivity.comm and finishes, so the calling screen reads the choice from that static
 * field.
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
import com.beltarex.wyb.model.Comm;
import com.beltarex.wyb.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchCommActivity extends BaseActivity implements
		OnClickListener {

	private Button mBtnBack;
	private EditText mEtName;
	private ListView mLv;
	/**
	 * This is the filtered copy of comms that both CommAdapter and the click handler index, which
	 * keeps row positions and selected items in step.
	 */
	private List<Comm> searchComms = new ArrayList<Comm>();
	public static List<Comm> comms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_comm);
		findView();
		((TextView) findViewById(R.id.tv_title)).setText("选择小区");
		mEtName.setHint("小区名字");
	}

	private void findView() {
		findViewById(R.id.fl_left).setVisibility(View.VISIBLE);
		// INVISIBLE hides the right slot but, unlike GONE, keeps its space in the layout.
		findViewById(R.id.fl_right).setVisibility(View.INVISIBLE);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mEtName = (EditText) findViewById(R.id.et_search_name);
		mLv = (ListView) findViewById(R.id.lv_list_view);

		// A null or empty comms leaves the list empty at first.
		if (comms != null && comms.size() > 0) {
			for (Comm c : comms) {
				searchComms.add(c);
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
				// Each filter starts from the full comms list, not the previous result, so
				// deleting characters widens the match again; an empty keyword matches every
				// non-null name.
				searchComms.clear();
				for (Comm c : comms) {
					// contains is case-sensitive and matches anywhere in the name.
					if (c.getName() != null && c.getName().contains(keyword)) {
						searchComms.add(c);
					}
				}
				// Setting a new adapter over the same list makes the ListView redraw with the
				// filtered rows.
				mLv.setAdapter(new CommAdapter());
			}
		});

		mLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes searchComms, the filtered list, not comms.
				InputOwnActivity.comm = searchComms.get(position);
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
			return searchComms.size();
		}

		@Override
		public Object getItem(int position) {
			return searchComms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SearchCommActivity.this,
						R.layout.item_list_comm_or_floor, null);
			}
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_name);
			mTvName.setText(searchComms.get(position).getName());
			return convertView;
		}
	}
}
