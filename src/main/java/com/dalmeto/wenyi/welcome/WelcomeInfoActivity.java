/*
 * Shows a detail screen whose text view holds a fixed string parsed as HTML. Three header images
 * drive it: the title image drops down a PopMenu whose item clicks show a toast, the share image
 * opens a DialogView given the screen size, and the return image finishes the activity. The
 * activity itself listens both for menu item clicks and for taps on the title image.
 */
package com.dalmeto.wenyi.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeto.wenyi.R;
import com.dalmeto.wenyi.encapsulation.DialogView;
import com.dalmeto.wenyi.encapsulation.PopMenu;

public class WelcomeInfoActivity extends Activity implements PopMenu.OnItemClickListener ,View.OnClickListener{
	private PopMenu popMenu;
	private ImageView returnImg;
	private ImageView shareImg;
	private ImageView titleFont;
    private final String contens="lalalalalala\r\n" +
    		"lalalalalala\r\n" +
    		"lalalalalala\r\n" +
    		"lalalalalala\r\n" +
    		"lalalalalala\r\n" +
    		"lalalalalala\r\n";
    private TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.every_chart_detail);
		
		returnImg=(ImageView) findViewById(R.id.return_img);
	    shareImg=(ImageView) findViewById(R.id.share_img);
	    titleFont=(ImageView) findViewById(R.id.titleFont);
	    content=(TextView) findViewById(R.id.content);
	   
	    // Html.fromHtml collapses the \r\n breaks into spaces, so the six lines render as one run
	    // of text.
	    content.setText(Html.fromHtml(contens));
	    
	    getIntent().getIntExtra("val", 10);
		
		titleFont.setOnClickListener(this);
	
		// The menu must exist before a title tap reaches onClick, which dereferences it.
		popMenu = new PopMenu(this);
		popMenu.addItems(new String[]{"菜单一", "菜单二", "菜单三", "菜单四"});
		popMenu.setOnItemClickListener(this);
		
		shareImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				WindowManager windowManager=getWindowManager();
				Display display=windowManager.getDefaultDisplay();
				// Height and width are the current display size in pixels, passed height first.
				int screenhight=display.getHeight();
				int screenwidth=display.getWidth();
				DialogView dialogView = new  DialogView(WelcomeInfoActivity.this,screenhight,screenwidth);
				dialogView.shwo();
			}
		});
		
		returnImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Only titleFont uses this listener, so no other id reaches the switch.
		switch (v.getId()) {
		case R.id.titleFont:
			popMenu.showAsDropDown(v);
			break;
		}
		
	}

	@Override
	public void onItemClick(int index) {
		Toast.makeText(this, "item clicked " + index + "!", Toast.LENGTH_SHORT).show();
	}
	

}
