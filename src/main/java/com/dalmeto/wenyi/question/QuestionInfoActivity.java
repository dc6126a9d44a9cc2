/*
 * Shows a fixed table of comment rows in a list and closes when the return image is tapped.
 * onCreate inflates the layout, finds the list and image views, then fills the list from the
 * comments table through a SimpleAdapter before wiring the close click.
 */
package com.dalmeto.wenyi.question;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalmeto.wenyi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionInfoActivity extends Activity {
	
	/**
	 * Backing rows for the adapter, one map per comment. initQuestionList appends to it, so each
	 * extra call would add the whole table again.
	 */
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	private ListView contentScroll;
	private ImageView returnImg;
	/**
	 * Each inner pair is {name, content}: index 0 feeds the "name" key and index 1 the "content"
	 * key.
	 */
	private String comments[][] = 
		{
			 {"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
			,{"哈哈：", "品茶勤劳呀或颧或勤劳呀呀或勤劳或勤劳呀呀或或或"}
		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.question_info);
		
		contentScroll = (ListView) this.findViewById(R.id.content_scroll);
		
		returnImg = (ImageView) this.findViewById(R.id.return_img);
		
		// Needs contentScroll found first, since it sets the adapter on that view.
		initQuestionList();
		
		returnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuestionInfoActivity.this.finish();
			}
		});
	}
	
	/**
	 * Builds one map per row of comments and binds them to the list item layout. The 18 rows give 18
	 * list items.
	 */
	private void initQuestionList()
	{
		Map<String, String> map = null;
		for(int i = 0 ; i < comments.length ; i ++)
		{
			map = new HashMap<String, String>();
			map.put("name", comments[i][0]);
			map.put("content", comments[i][1]);
			list.add(map);
		}
		
		// Keys and view ids pair by position: "name" fills comment_name and "content" fills
		// comment_content in each row.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.question_info_list_item, new String[]{"name","content"}, new int[]{R.id.comment_name,R.id.comment_content});
		contentScroll.setAdapter(adapter);
		// A null divider draws no line between rows.
		contentScroll.setDivider(null);
	}
	
}
