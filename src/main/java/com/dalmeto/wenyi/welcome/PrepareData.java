package com.dalmeto.wenyi.welcome;

import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.EveryDayChart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrepareData {
	List<EveryDayChart> list;
	public PrepareData(){
		list = new ArrayList<EveryDayChart>();
	}
	/**
	 * get list data 
	 * @return
	 */
	public List<EveryDayChart> getListData(){
		return list;
	}
	/**
	 * http request for the json data
	 * @param urlStr
	 * @param httpargs
	 * @return
	 */
	public List<EveryDayChart> httpGetData(String urlStr, String httpargs) {
		SyncHttp syncHttp = new SyncHttp();
		try {
			String retStr = syncHttp.httpGet(urlStr, httpargs);
			JSONObject jsonObject = new JSONObject(retStr);
			JSONArray dataObject = jsonObject
					.getJSONArray("datas");
			for (int i = 0; i < dataObject.length(); i++) {
				JSONObject jsonArray = (JSONObject) dataObject.opt(i);
				String noteType = jsonArray
						.getString("NoteType");
				EveryDayChart chart = new EveryDayChart();
				chart.setId(jsonArray.getString("ID"));
				chart.setGuid(jsonArray.getString("Guid"));
				chart.setNoteType(noteType);
				chart.setNoteContent(jsonArray
						.getString("NoteContent"));
				chart.setTimeLine(jsonArray.getString("TimeLine"));
				chart.setComment(jsonArray.getInt("Comment"));
				chart.setCatalogGuid(jsonArray
						.getString("CatalogGuid"));
				chart.setPublish(jsonArray
						.getBoolean("IsPublish"));
				chart.setIconUrl(jsonArray.getString("IConUrl"));
				chart.setWidth(jsonArray.getInt("Width"));
				chart.setHeight(jsonArray.getInt("Height"));
				list.add(chart);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
