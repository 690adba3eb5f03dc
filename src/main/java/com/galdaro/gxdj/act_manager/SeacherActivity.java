/*
 * Searchable list of the "type" values taken from the JSON array in the "json" extra. Typing
 * filters the list through the adapter's filter, and clearing the query restores it. A tap maps
 * the shown name back to its index in the original array and returns it as "index" with result
 * code 100. The parsed array ja is shared between setup and the click listener.
 */
package com.galdaro.gxdj.act_manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.galdaro.gxdj.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SeacherActivity extends Activity {

	private SearchView mSearchView;
	private ListView mListView;
	private ArrayList<String> mNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 页面初始化
		setContentView(R.layout.act_seacher);

		// 调用初始化View的方法
		initView();

		findViewById(R.id.id_Back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SeacherActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// 初始化List集合
		mNames = new ArrayList<String>();
				// 获取名字数据
		try {
		// If parsing fails, the list keeps whatever names were added before the exception.
		ja=new JSONArray(getIntent().getStringExtra("json"));
			for (int i = 0; i < ja.length(); i++) {
				// 为集合添加数据
				mNames.add(ja.optJSONObject(i).optString("type"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 获取控件对象
		mListView = (ListView) findViewById(R.id.id_listview);
		mSearchView = (SearchView) findViewById(R.id.id_SearchView);

		// 设置适配器
		mListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mNames));

		mListView.setTextFilterEnabled(true); // 设置ListView可被过滤

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String text) {
				if (!TextUtils.isEmpty(text)) {
					// The ArrayAdapter's filter decides which names match the text.
					mListView.setFilterText(text); // 设置ListView的过滤内容
				} else {
					mListView.clearTextFilter(); // 清空ListView过滤
				}
				// Returning false leaves the SearchView's default handling in place.
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long id) {

				// itemPosition counts rows in the filtered list, so the shown name is looked up in
				// ja to get the original index.
				String name = parent.getAdapter().getItem(itemPosition).toString();

				// With no match the index stays 0. The loop keeps the last match, so for types
				// ["A","B","A"] tapping "A" returns 2.
				int position=0;
				for (int i = 0; i < ja.length(); i++) {
					if(ja.optJSONObject(i).optString("type").equals(name))
					{
						position=i;
					}
				}
				
				Intent data = new Intent(
						SeacherActivity.this,
						DJMapActivity.class);
				data.putExtra("index",	position);
				SeacherActivity.this.setResult(100,data);
				SeacherActivity.this.finish();
				
				
			}
		});
	}
	
	
	/**
	 * Parsed in initView and read by the item click listener.
	 */
	private JSONArray ja;
}
