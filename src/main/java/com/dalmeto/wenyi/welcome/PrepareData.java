/*
 * Fetches a JSON response and turns each entry of its "datas" array into an EveryDayChart, kept in
 * one list that getListData also returns.
 */
package com.dalmeto.wenyi.welcome;

import com.dalmeto.wenyi.encapsulation.SyncHttp;
import com.dalmeto.wenyi.model.EveryDayChart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrepareData {
	/**
	 * The list is created once and never cleared, so each httpGetData call appends to the rows
	 * from earlier calls.
	 */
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
			JSONArray dataArray = jsonObject
					.getJSONArray("datas");
			for (int i = 0; i < dataArray.length(); i++) {
				// Every field is required: a missing key or a wrong type throws and stops the
				// loop.
				JSONObject dataObject = (JSONObject) dataArray.opt(i);
				String noteType = dataObject
						.getString("NoteType");
				EveryDayChart chart = new EveryDayChart();
				chart.setId(dataObject.getString("ID"));
				chart.setGuid(dataObject.getString("Guid"));
				chart.setNoteType(noteType);
				chart.setNoteContent(dataObject
						.getString("NoteContent"));
				chart.setTimeLine(dataObject.getString("TimeLine"));
				chart.setComment(dataObject.getInt("Comment"));
				chart.setCatalogGuid(dataObject
						.getString("CatalogGuid"));
				chart.setPublish(dataObject
						.getBoolean("IsPublish"));
				chart.setIconUrl(dataObject.getString("IConUrl"));
				chart.setWidth(dataObject.getInt("Width"));
				chart.setHeight(dataObject.getInt("Height"));
				list.add(chart);
			}

		} catch (Exception e) {
			// Network and parse errors are only printed; rows added before the failure stay, and
			// the same list is still returned.
			e.printStackTrace();
		}
		return list;
	}
}
