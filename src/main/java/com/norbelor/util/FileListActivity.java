/*
 * Shows the file names held in app.stringList as a searchable list and hands the chosen one back
 * through shared state. Text typed in the SearchView is passed to the ListView's text filter,
 * which reaches FileListAdapter's Filter and replaces the adapter's shown list with the
 * case-insensitive matches. A tap stores the tapped name in app.rFileName, posts an
 * "ACTION_LOAD_FILE" event on the default EventBus, empties app.stringList and closes the screen.
 * The list is also emptied when the activity stops, so it holds names only for a single showing.
 */
package com.norbelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.norbelor.ble.R;
import com.norbelor.blelib.BroadcastEvent;
import com.norbelor.demo.App;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FileListActivity extends Activity {

	private App app;
	private static final String LOG_TAG = "MY_LOG_TAG";
	ListView listView;
	SearchView searchView;
	FileListAdapter fileListAdapter;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);
		// Kept so the adapter can create row TextViews and broadcastUpdate can wrap it in the
		// BroadcastEvent.
		context = FileListActivity.this;
		app = App.getInstance();
		// 获取到listview控件
		listView = (ListView) findViewById(R.id.lv_file);
		// 将点击事件对应的监听器对象设置到listview上
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);

		fileListAdapter = new FileListAdapter();
		listView.setAdapter(fileListAdapter);
		// 设置SearchView的查询方式
		searchView = (SearchView) findViewById(R.id.sv_file);
		// setFilterText only reaches FileListAdapter.getFilter because the adapter implements
		// Filterable.
		searchView.setOnQueryTextListener(onQueryTextListener);
	}

	/**
	 * SearchView的查询事件监听器对象
	 */
	SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			// False leaves submit to the SearchView's default handling, since filtering already
			// runs on every text change.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// 如果newText为空，则将listview中的过滤内容为清除
			if (TextUtils.isEmpty(newText)) {
				// 清除listview的过滤内容
				listView.clearTextFilter();
			} else {
				listView.setFilterText(newText);
			}
			return true;
		}
	};


	/**
	 * 点击事件对应的监听对象
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position indexes shown, the filtered list, so the name matches the row on screen
			// even while a filter is applied.
			Log.d(LOG_TAG, fileListAdapter.shown.get(position));
			app.rFileName = fileListAdapter.shown.get(position);
			// rFileName is set before the event is posted, so a subscriber can read the chosen
			// name when it handles the event.
			broadcastUpdate("ACTION_LOAD_FILE");
			// While no filter has run, shown is this same list object, so the adapter's count
			// drops to zero as well.
			app.stringList.clear();
			FileListActivity.this.finish();
		}
	};

	/**
	 * 长按事件对应的监听对象
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Returning false leaves the long press unconsumed, so it adds no behaviour.
			return false;
		}
	};

	/**
	 * Rows are addressed only by position into shown, which is why getItem returns null and
	 * getItemId returns 0.
	 */
	private class FileListAdapter extends BaseAdapter implements Filterable {

		/** The names that match the search text; all of app.stringList until one is typed. */
		private List<String> shown = app.stringList;
		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view;
			// A recycled row is reused and fully reset below, so it keeps no stale text.
			if (convertView != null) {
				view = (TextView) convertView;
			} else {
				view = new TextView(context);
			}
			// 显示时去掉文件扩展名
			view.setText(shown.get(position).substring(0, shown.get(position).length()-4));
			view.setTextSize(14);
			view.setTextColor(view.getResources().getColor(R.color.black));
			return view;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence text) {
					List<String> matches = new ArrayList<String>();
					for (String name : app.stringList) {
						// The last four characters are cut here too, so the extension is never
						// matched: "ab" matches "TABLE.CLH" because "table" contains "ab".
						if (name.substring(0, name.length() - 4).toLowerCase().contains(text.toString().toLowerCase())) {
							matches.add(name);
						}
					}
					FilterResults results = new FilterResults();
					results.values = matches;
					results.count = matches.size();
					return results;
				}

				@Override
				@SuppressWarnings("unchecked")
				protected void publishResults(CharSequence text, FilterResults results) {
					// From now on shown is a new list, so clearing app.stringList no longer
					// empties it.
					shown = (List<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing on stop means the caller has to fill app.stringList again before this screen is
		// shown next.
		app.stringList.clear();
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() is called, and super still runs its own back-key handling after it.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void broadcastUpdate(String BroadcastType) {
		final Intent intent = new Intent(BroadcastType);
		Log.d(LOG_TAG, "发送数据到广播action:" + BroadcastType);
		Log.d(LOG_TAG, "发送数据到广播intent:" + intent);
		// Subscribers receive the Intent inside the BroadcastEvent and can read its action string.
		EventBus.getDefault().post(new BroadcastEvent(context, intent));
	}
}
